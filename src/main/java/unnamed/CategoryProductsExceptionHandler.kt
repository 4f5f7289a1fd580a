/*
 * Handles an uncaught failure in a category product request's coroutine: it logs the exception's
 * text and posts the same error pair to both the error LiveData and the results LiveData of the
 * list's view model.
 */
package unnamed

import android.util.Log
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** A failed category product request (no tokens, a dropped connection): the list shows its error. */
class CategoryProductsExceptionHandler(private val viewModel: MyShoppingPLPViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * postValue is used because this handler may run off the main thread; both observers get
     * ("ErrorFound", false).
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d("CategoryProductsExceptionHandler", exception.toString())
        viewModel.categoryProductsError.postValue(Pair("ErrorFound", false))
        viewModel.categoryResultsLiveData.postValue(Pair("ErrorFound", false))
    }
}
