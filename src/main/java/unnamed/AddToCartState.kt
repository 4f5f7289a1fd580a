package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Outcome of adding a coupon's product to the cart from the lobby. */
sealed class AddToCartState {
    object Loading : AddToCartState()
    data class Success(val coupon: DiscountModel) : AddToCartState()
    data class Error(val coupon: DiscountModel) : AddToCartState()
}
