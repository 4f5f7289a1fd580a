package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * Success of the Mi descuento home's getdiscounts (cached or fresh): the groups become coupons
 * for [onSuccess]; coupons without seller data go to [onWithoutSellers]; [onEnableCached] learns
 * whether the list came from the cache.
 */
class CachedDiscountsSuccessCallback(
    private val onSuccess: (List<DiscountModel>) -> Unit,
    private val useCase: GetDiscountsUseCase,
    private val onWithoutSellers: (List<DiscountModel>) -> Unit,
    private val onEnableCached: (Boolean) -> Unit
) : (List<List<Discount>>, Boolean) -> Unit {
    override fun invoke(groups: List<List<Discount>>, cached: Boolean) {
        val coupons = useCase.mapDiscounts(groups)
        onSuccess(coupons)
        val withoutSellers = coupons.filter { it.sellerId == 0 && it.pluNumber.isNotEmpty() }
        if (withoutSellers.isNotEmpty()) onWithoutSellers(withoutSellers)
        onEnableCached(cached)
    }
}
