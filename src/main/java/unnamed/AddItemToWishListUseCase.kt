package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/** Adds products to one of the user's wish lists (Catalog.addProductsWishList). */
class AddItemToWishListUseCase {

    /** Who hears the result: added (updateItems: say so to the user) or the service's errors. */
    interface Callback {
        fun addToList(updateItems: Boolean)
        fun onAddItemError(errors: List<ServiceError>)
    }

    var catalogRepository = CatalogRepository()

    fun execute(context: Context, listId: String, products: List<String>, callback: Callback) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        if (tokens == null) {
            callback.onAddItemError(listOf(ServiceError("401", "Sesión no válida")))
            return
        }
        catalogRepository.addProductsWishList(
            Environment.PROD,
            AddProductsRequest(listId, SharedPreferenceUtils.getProfile(context)?.id, products),
            tokens.iaccessToken, tokens.accessToken, "exito",
            { callback.addToList(true) },
            { errors -> callback.onAddItemError(errors) }
        )
    }
}
