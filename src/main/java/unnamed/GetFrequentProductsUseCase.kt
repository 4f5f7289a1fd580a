package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/**
 * The customer's frequent products (the smart wish list of the catalogue): the food home's view
 * model reads the stored session through it and calls catalogRepository.smartWishListCached.
 */
class GetFrequentProductsUseCase(val context: Context, val catalogRepository: CatalogRepository) {
    val sharedPreferenceUtils = SharedPreferenceUtils

    interface FrequentProductsListener {
        fun onProductsLoaded(products: List<Product>)
        fun onProductsError(errors: List<ServiceError>)
    }
}
