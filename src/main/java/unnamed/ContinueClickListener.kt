package unnamed

import android.view.View
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment

/** Click handler of a screen's continue button: the owner is the screen, index which button. */
class ContinueClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            // Buy and pick up (10): go on with the stored store, or choose one.
            is DeliveryOrderShopFragment -> DeliveryOrderShopScreen.onContinue(owner)
        }
    }
}
