package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Success of the "wow" home's getdiscounts (cached or fresh): the groups become coupons for [onSuccess]. */
class OnCachedDiscountsSuccess(
    private val discountsManager: GetDiscountsUseCase,
    private val onSuccess: (List<DiscountModel>) -> Unit
) : (List<List<Discount>>, Boolean) -> Unit {
    override fun invoke(groups: List<List<Discount>>, cached: Boolean) = onSuccess(discountsManager.mapDiscounts(groups))
}
