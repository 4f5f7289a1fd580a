package unnamed

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Click handler of the lobby; index tells the view: 0 header buttonMyDiscount (Mi descuento,
 * after login for a guest), 1 header segmentContainer (the segment's benefits image), 2 the wallet
 * panel's action (opens the wallet).
 */
class LobbyClickListener(private val fragment: LobbyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> fragment.openMyDiscountWithLogin(null)
            1 -> showSegmentBenefits()
            2 -> {
                fragment.trackWalletClick()
                fragment.lobbyViewModel.openWallet()
            }
        }
    }

    /**
     * A WOW customer sees the benefits image of the parametrization's segmentWow, anyone else the
     * not-WOW image; without an image (or a parametrization) nothing opens.
     */
    private fun showSegmentBenefits() {
        if (!fragment.isParametrizationApplied) return
        val segmentWow = fragment.lobbyParametrization.segmentWow ?: return
        val state = fragment.lobbyViewModel.userSegment.value?.peekContent() as SegmentState?
        val isWow = state?.segment?.segmentName == "ERES CLIENTE WOW"
        val imageUrl = if (isWow) segmentWow.imageBenefitsUrl else segmentWow.imageCustomerNotWow
        if (imageUrl.isNullOrBlank()) return
        val context = fragment.requireContext()
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.loadImage(imageUrl, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_gallery)
        AlertDialog.Builder(context)
            .setView(imageView)
            .setPositiveButton(R.string.lobby_segment_benefits_close, null)
            .show()
    }
}
