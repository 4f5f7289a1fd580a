package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import android.content.Intent
import android.net.Uri
import com.syverio.appcompania.views.soat.fragments.SoatListFragment
import com.syverio.appcompania.views.soat.fragments.SoatLobbyFragment

/** Observer of a screen's address value: the owner is the screen, index which value. */
class ProfileAddressObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (owner is com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment) return OtpWalletEvents.onAddressObserver(owner, index, value)
        when (owner) {
            // New-list form: the list was created; it is told by its name.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment -> (value as? String)?.let {
                (owner.activity as? com.syverio.appcompania.views.home.activities.MainActivity)
                    ?.showSuccessMessage(owner.getString(com.syverio.appcompania.R.string.pdp_list_created, it))
            }
            // Profile: the addresses item shows how many addresses the user keeps.
            is ProfileFragment -> {
                val addresses = (value as? List<*>).orEmpty()
                owner.binding.addressItem.subtitle.text =
                    owner.resources.getQuantityString(R.plurals.profile_addresses_count, addresses.size, addresses.size)
                owner.binding.addressItem.ordersItem.visibility = View.VISIBLE
            }
            // SOAT lobby: call the insurer.
            is SoatLobbyFragment -> if (value == true) owner.startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + owner.getString(R.string.soat_phone)))
            )
            // Saved consultations: a swipe asks whether to delete that one.
            is SoatListFragment -> (value as? Int)?.takeIf { it >= 0 }?.let { owner.showDeleteDialog(it) }
        }
    }
}
