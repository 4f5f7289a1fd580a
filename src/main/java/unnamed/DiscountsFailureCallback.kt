package unnamed

import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/** The home's coupons could not be read: a connection error or a server error is shown. */
class DiscountsFailureCallback(private val model: NewMyDiscountViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        model.uiState.value = NewMyDiscountUiState.Initial
        if (errors.any { it.code == NoInternetError.code } || model.isNetworkError(errors)) model.showNetworkErrorOn()
        else model.showServerError.postValue(true)
    }
}
