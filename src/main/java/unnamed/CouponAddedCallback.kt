package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel

/**
 * Completion of addCouponToCart: tells the lobby, through redeemCouponEvent, that the coupon at
 * index had its productSize products added. Posted, as the cart may answer off the main thread.
 */
class CouponAddedCallback(
    val model: LobbyViewModel,
    val coupon: DiscountModel,
    val index: Int,
    val productSize: Int
) : () -> Unit {
    override fun invoke() {
        model.redeemCouponEvent.postValue(Event(RedeemAction.Added(coupon, index, productSize)))
    }
}
