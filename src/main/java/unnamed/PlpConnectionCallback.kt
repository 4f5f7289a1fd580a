package unnamed

import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** Whether the device is online, for the product list (its offline banner). */
class PlpConnectionCallback(private val fragment: MyShoppingPLPFragment) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        fragment.viewModel.noConnection.value = !connected
    }
}
