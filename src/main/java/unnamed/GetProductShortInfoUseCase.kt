package unnamed

import android.content.Context

/**
 * Seller data of the coupons' products: read from the inventory the discount service sends with
 * each coupon (getdiscounts). A failed read is reported as RETRY_ERROR, with the next attempt
 * number as message, until MAX_RETRIES attempts were made.
 */
class GetProductShortInfoUseCase(val context: Context) {
    val getDiscountsUseCase = GetDiscountsUseCase(context)
    val repository get() = getDiscountsUseCase.repository

    interface Listener {
        fun onProductShortInfoSuccess(sellers: List<ProductSellerInfo>)
        fun onProductShortInfoError(errors: List<ServiceError>)
    }

    /** [errorCode] is the attempt number of a retry, 0 for a first request. */
    fun execute(plusList: List<String>, errorCode: Int, listener: Listener) {
        val params = getDiscountsUseCase.buildParams()
        if (params == null) {
            listener.onProductShortInfoError(listOf(ServiceError(null, null)))
            return
        }
        val plus = plusList.toSet()
        repository.setupCache(CacheConfig(context))
        repository.getDiscountCached(
            params, getDiscountsUseCase.buildRequest(), 0,
            { groups, _ ->
                val sellers = groups.flatten()
                    .filter { it.pluNumber in plus && it.inventory != null }
                    .map { coupon -> coupon.inventory!!.copy(pluNumber = coupon.pluNumber) }
                    .distinctBy { it.pluNumber }
                listener.onProductShortInfoSuccess(sellers)
            },
            { errors ->
                if (errorCode < MAX_RETRIES) {
                    listener.onProductShortInfoError(listOf(ServiceError(RETRY_ERROR, (errorCode + 1).toString())))
                } else {
                    listener.onProductShortInfoError(errors)
                }
            }
        )
    }

    companion object {
        const val RETRY_ERROR = "RETRY_ERROR"
        const val MAX_RETRIES = 2
    }
}
