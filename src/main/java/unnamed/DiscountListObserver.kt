package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observer of a discounts list of a Mi descuento view model; owner is the screen and index tells
 * which list. Lobby: 0 discountsList, 1 availableDiscounts, both drawn again in the lobby's
 * discount carousel. Mi descuento home: 3 the coupons list, its lists drawn again.
 */
class DiscountListObserver(private val owner: Any, private val viewModel: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is LobbyFragment -> when (index) {
                0, 1 -> if (value != null) owner.updateDiscountCarousel()
            }
            is NewMyDiscountHomeFragment -> when (index) {
                3 -> if (value != null) owner.updateAdapters()
            }
        }
    }
}
