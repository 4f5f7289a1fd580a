package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/**
 * The products the customer may have forgotten (Catalog.getLastCraving for the signed-in customer
 * and the items of the local cart), then their short detail (Catalog.getProductsDetail) as list
 * products: a detail's offer price and image are the product's price and image.
 */
class GetLastCravingUseCase(val context: Context, val catalogRepository: CatalogRepository) {

    interface Callback {
        fun onCravingsLoaded(products: List<Product>?)
    }

    fun execute(callback: Callback, failure: (List<ServiceError>) -> Unit) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val customerId = SharedPreferenceUtils.getUserProfile(context)?.userId ?: ""
        val itemsInCart = OrderFormRepository().getLocalOrderForm(context)?.items?.add?.map { it.id } ?: emptyList()
        catalogRepository.getLastCraving(
            Environment.PROD, customerId, itemsInCart, tokens?.iaccessToken ?: "", tokens?.accessToken ?: "", "exito",
            { ids ->
                if (ids.isEmpty()) callback.onCravingsLoaded(emptyList())
                else catalogRepository.getProductsDetail(
                    Environment.PROD, ids, tokens?.iaccessToken ?: "", tokens?.accessToken ?: "", "exito", "",
                    { products ->
                        products.forEach { product ->
                            product.itemId = product.id
                            product.price = product.price ?: product.offerPrice?.toString()
                            product.imageUrl = product.imageUrl ?: product.image
                        }
                        callback.onCravingsLoaded(products)
                    },
                    failure
                )
            },
            failure
        )
    }
}
