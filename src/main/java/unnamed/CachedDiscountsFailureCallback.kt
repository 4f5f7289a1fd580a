package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Failure of the Mi descuento home's getdiscounts: the errors go to [onFailure]. */
class CachedDiscountsFailureCallback(
    private val onSuccess: (List<DiscountModel>) -> Unit,
    private val onFailure: (List<ServiceError>) -> Unit
) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = onFailure(errors)
}
