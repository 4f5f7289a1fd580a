package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/**
 * The home's coupons arrived: they become the view model's discounts (the departments are built
 * again from them), the state shows them and the home is drawn again.
 */
class DiscountsSuccessCallback(private val model: NewMyDiscountViewModel) : (List<DiscountModel>) -> Unit {
    override fun invoke(coupons: List<DiscountModel>) {
        model.discounts = coupons
        model.departments.clear()
        model.showNetworkError.postValue(null)
        model.discountsList.postValue(coupons)
        model.uiState.value = NewMyDiscountUiState.Content(coupons, model.selectedDiscount, model.getDepartmentNames(coupons))
        if (coupons.isEmpty()) model.showEmptyStateOn()
        model.openRequestedCoupon()
        model.refreshHome()
    }
}
