package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.profile.fragments.ProfileFragment

/** Observer of a screen's address value: the owner is the screen, index which value. */
class ProfileAddressObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Profile: the addresses item shows how many addresses the user keeps.
            is ProfileFragment -> {
                val addresses = (value as? List<*>).orEmpty()
                owner.binding.addressItem.subtitle.text =
                    owner.resources.getQuantityString(R.plurals.profile_addresses_count, addresses.size, addresses.size)
                owner.binding.addressItem.ordersItem.visibility = View.VISIBLE
            }
        }
    }
}
