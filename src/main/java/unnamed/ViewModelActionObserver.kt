package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/**
 * The product cards' actions for the view model: 1, the coverage check answered (a pending add
 * goes on when covered); 2, an add to the cart waiting for a check.
 */
class ViewModelActionObserver<T>(private val viewModel: MyShoppingPLPViewModel, private val index: Int) : Observer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: T) {
        when (index) {
            1 -> {
                val covered = value as? Boolean ?: return
                viewModel.coverageValidated.value = covered
                if (covered) viewModel.addToCartCallback?.invoke()
            }
            2 -> viewModel.pendingAddToCartAction = value as? () -> Unit
        }
    }
}
