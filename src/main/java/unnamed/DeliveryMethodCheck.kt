package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import kotlinx.coroutines.CoroutineScope

/** Whether a delivery method is stored, told to the product list (showDeliveryMethods). */
fun DeliveryMethodCheck(viewModel: MyShoppingPLPViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.showDeliveryMethods.postValue(viewModel.hasDeliveryMethod())
}
