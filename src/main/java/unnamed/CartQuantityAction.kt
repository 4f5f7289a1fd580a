package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** A cart change asked from a coupon; the new quantity is its quantityAction. */
sealed class CartQuantityAction {
    abstract val discountModel: DiscountModel

    data class Add(override val discountModel: DiscountModel) : CartQuantityAction()
    data class Update(override val discountModel: DiscountModel) : CartQuantityAction()
    data class Remove(override val discountModel: DiscountModel) : CartQuantityAction()
}
