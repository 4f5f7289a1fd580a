package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment

/** Observer of a screen's state values: the owner is the screen, index which value. */
class FragmentStateObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Buy and pick up: 0 isBuyEnabled, 1 showPermissionError.
            is DeliveryOrderShopFragment -> when (index) {
                0 -> DeliveryOrderShopScreen.onBuyEnabled(owner, value)
                1 -> DeliveryOrderShopScreen.onPermissionError(owner, value)
            }
        }
    }
}
