/*
 * Handles an uncaught failure in a collection product request's coroutine: it logs the exception's
 * text and posts the same error pair to the collection error LiveData and the collection results
 * LiveData of the list's view model.
 */
package unnamed

import android.util.Log
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** A failed collection product request (no tokens, a dropped connection): the list shows its error. */
class CollectionProductsExceptionHandler(private val viewModel: MyShoppingPLPViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * postValue rather than a direct set, since the handler may run on a background thread; both
     * observers get ("ErrorFound", false).
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d("CollectionProductsExceptionHandler", exception.toString())
        viewModel.collectionProductsError.postValue(Pair("ErrorFound", false))
        viewModel.collectionResultsLiveData.postValue(Pair("ErrorFound", false))
    }
}
