package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.puntoscolombia.PointDataModel
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.soat.fragments.SoatListFragment
import com.syverio.appcompania.views.soat.fragments.SoatLobbyFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnSplashFragment

/**
 * Observer of a screen's form state: the owner is the screen and index tells which of its values
 * this is.
 */
class ProfileStateObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Mi descuento's filter sheet (7 the parametrization).
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter) return NewMyDiscountSheetEvents.onFilterChanged(owner, index, value)
        if (owner is com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment) return OtpWalletEvents.onStateObserver(owner, index, value)
        when (owner) {
            // Recovery email: the send button looks ready once the email looks valid.
            is RecoverPasswordEmailFragment -> owner.binding.sendButton.alpha = if (value == true) 1f else 0.5f
            // Puntos Colombia: once the points are shown, the carousel advances on its timer.
            is PuntosColombiaFragment -> if (index == 16 && (value as? PointDataModel)?.isError == false) {
                owner.autoScrollTimer.schedule(owner.AutoScrollTask(), AUTO_SCROLL_MS, AUTO_SCROLL_MS)
            }
            // SOAT lobby: write to the insurer on WhatsApp.
            is SoatLobbyFragment -> if (value == true) owner.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + owner.getString(R.string.soat_whatsapp)))
            )
            // Saved consultations: the one tapped shows its certificate.
            // My lists (3): the cart's count reaches the frequent products, whose cards follow it.
            is com.syverio.appcompania.views.listsmain.fragments.MyListsMainFragment ->
                owner.frequentProductsViewModel.totalQuantityLiveData.value = value as? Int
            is SoatListFragment -> (value as? SoatItem)?.let {
                // The tap is taken once: back on the list, its new view does not open it again.
                owner.viewModel.onSoatClick.value = null
                owner.findNavController().navigate(R.id.action_soatListFragment_to_soatImageFragment,
                    Bundle().apply {
                        putString("soatString", it.soatString)
                        putString("fromConsultation", "0")
                    })
            }
            // Turn start: no appointment today; the user takes a turn instead.
            is TurnSplashFragment -> if (value != null)
                owner.findNavController().navigate(R.id.action_turnSplashFragment_to_turnDependenciesListFragment)
        }
    }

    companion object {
        private const val AUTO_SCROLL_MS = 5000L
    }
}
