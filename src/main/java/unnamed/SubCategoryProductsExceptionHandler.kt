/*
 * Coroutine exception handler for subcategory product requests. It logs the throwable and posts an
 * error marker to the list's view model.
 */
package unnamed

import android.util.Log
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** A failed subcategory product request (no tokens, a dropped connection): the list shows its error. */
class SubCategoryProductsExceptionHandler(private val viewModel: MyShoppingPLPViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d("SubCategoryProductsExceptionHandler", exception.toString())
        // Both LiveData get the same ("ErrorFound", false) pair. postValue is used because it
        // works from whatever thread the coroutine failed on.
        viewModel.subCategoryProductsError.postValue(Pair("ErrorFound", false))
        viewModel.subCategoryResultsLiveData.postValue(Pair("ErrorFound", false))
    }
}
