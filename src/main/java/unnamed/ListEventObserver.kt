package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 the adapter's selectedListEvent (the list to shop
 * with: straight to shopping with a delivery address, else the delivery methods first),
 * 1 hasMorePages (a request on the lists is running: the progress shows).
 */
class ListEventObserver(private val fragment: MyListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> {
                val position = value as? Int ?: return
                fragment.selectedIndex = position
                if (SharedPreferenceUtils.getDeliveryMethod(fragment.requireContext()) != null) {
                    fragment.handleNavigation("MyShopping")
                } else {
                    fragment.showDeliveryMethodsMenu()
                }
            }
            1 -> fragment.binding.progressBar.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }
}
