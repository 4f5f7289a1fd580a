package unnamed

import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel
import kotlinx.coroutines.CoroutineScope
import android.os.Handler
import android.os.Looper

/**
 * One batch of favourites (up to 10 SKUs, "a,b,"): their current detail asked from the catalog;
 * on the main thread the favourites take its price and picture, and the favourites' categories
 * are drawn again (the sub-categories the screen groups them by).
 */
class FavoriteProductsLoader(
    private val viewModel: NewListsViewModel,
    private val skuIds: CharSequence
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = viewModel.favoritesRequest ?: return
        val skus = skuIds.split(',').filter { it.isNotBlank() }
        // The answer comes after this block has ended: it is handled on the main thread.
        val main = Handler(Looper.getMainLooper())
        viewModel.catalogRepository.getProductsDetail(
            Environment.PROD, skus, request.iaccessToken, request.accessToken, "exito", request.userId,
            { details ->
                main.post {
                    for (detail in details) {
                        viewModel.favoriteProducts.filter { it.itemId == detail.id }.forEach { item ->
                            detail.offerPrice?.let { item.price = it.toLong().toString() }
                            detail.oldPrice?.let { item.listPrice = it.toLong().toString() }
                            detail.image?.let { item.imageUrl = it }
                        }
                    }
                    viewModel.subCategories = SubCategoryItem.of(viewModel.favoriteProducts)
                    viewModel.refreshSubCategories()
                    viewModel.productListLiveData.getValue()?.updateProducts(viewModel.favoriteProducts)
                }
            },
            { _ ->
                // The favourites keep what their page gave; their categories are drawn all the same.
                main.post {
                    viewModel.subCategories = SubCategoryItem.of(viewModel.favoriteProducts)
                    viewModel.refreshSubCategories()
                }
            }
        )
    }
}
