package unnamed

import android.view.View
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Click handler of the lobby; index tells the view: 0 addDiscountButton (add a coupon in
 * Mi descuento), 1 header buttonCart (the cart; a delivery method is chosen first when there is
 * none), 2 frequentProductsButton (shopping home).
 */
class LobbyButtonClickListener(private val fragment: LobbyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> fragment.onAddCouponClicked()
            1 -> if (fragment.lobbyViewModel.hasDeliveryAddress()) {
                fragment.navigateToOrderForm()
            } else {
                fragment.showLoginSheet { fragment.navigateToOrderForm() }
            }
            2 -> {
                fragment.lobbyViewModel.currentRoute = "MyShopping"
                fragment.navigateToShopping()
            }
        }
    }
}
