/*
 * Installed in a coroutine context, it takes uncaught failures of brand product requests, logs
 * them and posts one error marker to two view model streams, so both the brand list and the search
 * results react.
 */
package unnamed

import android.util.Log
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** A failed brand product request (no tokens, a dropped connection): the list shows its error. */
class BrandProductsExceptionHandler(private val viewModel: MyShoppingPLPViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d("BrandProductsExceptionHandler", exception.toString())
        viewModel.brandProductsError.postValue(Pair("ErrorFound", false))
        // postValue is used because the handler may run off the main thread.
        viewModel.searchResultsLiveData.postValue(Pair("ErrorFound", false))
    }
}
