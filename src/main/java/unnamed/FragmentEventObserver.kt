package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment

/**
 * Observer of a screen's events: the owner is the screen, index which value. The buy-and-pickup
 * screen's 0 (isNavigationCleared) and 1 (storeNameState) change nothing beyond what its binding
 * shows.
 */
class FragmentEventObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is DeliveryOrderShopFragment -> Unit
        }
    }
}
