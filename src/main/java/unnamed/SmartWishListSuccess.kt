package unnamed

import android.os.Handler
import android.os.Looper
import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel

/**
 * The user's smart list came (the products suggested from what they buy): on the main thread they
 * are the suggested products' rows (productsAdapter, which the cart also brings up to date).
 */
class SmartWishListSuccess(private val viewModel: NewListsViewModel) : (WishListProducts) -> Unit {
    override fun invoke(response: WishListProducts) {
        Handler(Looper.getMainLooper()).post {
            viewModel.products = ArrayList(response.products.map { FavoritesResponseHandler.plpItem(it) })
            viewModel.productsAdapter.products = viewModel.products
            viewModel.productsAdapter.items.value = viewModel.products
            viewModel.productsAdapter.notifyDataSetChanged()
            viewModel.isDialogVisible.value = false
            viewModel.isRetryVisible.value = false
            viewModel.isEmptyStateVisible.value = viewModel.products.isEmpty()
        }
    }
}
