package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** What the "Mi descuento" list shows: nothing yet, or the coupons of the selected department. */
sealed class NewMyDiscountUiState {
    object Initial : NewMyDiscountUiState()
    /** The coupons are being requested. */
    object Loading : NewMyDiscountUiState()

    data class Content(
        val discounts: List<DiscountModel>,
        val selectedCoupon: DiscountModel?,
        val departments: List<String>
    ) : NewMyDiscountUiState()
}
