package unnamed

import android.view.View
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Click handler of the lobby; index tells the view: 0 seeAllDiscountsButton and
 * 1 cardViewMydDiscountBanner (both open Mi descuento, after login for a guest; "see all" is
 * reported as such), 2 ordersButton (the open order, or the list when there are several).
 */
class LobbyActionClickListener(private val fragment: LobbyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                fragment.openMyDiscount()
                fragment.openMyDiscountWithLogin(null)
            }
            1 -> fragment.openMyDiscountWithLogin(null)
            2 -> {
                val count = (fragment.lobbyViewModel.openOrders.value as? Collection<*>)?.size ?: 0
                fragment.navigateToLobbyOrders(if (count == 1) "goToSingleOrder" else "goToMultipleOrders")
            }
        }
    }
}
