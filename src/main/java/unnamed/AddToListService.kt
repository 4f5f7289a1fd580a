/*
 * Fetches a wish list's products through the service's own CatalogRepository, using the session
 * token read through the config's context.
 */
package unnamed

import repository.catalog.CatalogRepository

/** Reads a list's products again after something was added to it (Catalog.getWishListProducts). */
class AddToListService(val config: ServiceConfig, val client: NetworkClient) {
    val catalogRepository = CatalogRepository()

    companion object {
        fun request(
            service: AddToListService, listId: String, iaccessToken: String, accessToken: String,
            success: (WishListProducts) -> Unit, failure: (List<ServiceError>) -> Unit
        ) {
            // An absent session token becomes an empty string rather than stopping the request.
            val session = SharedPreferenceUtils.getSessionTokens(service.config.context)?.sessionToken.orEmpty()
            service.catalogRepository.getWishListProducts(
                Environment.PROD, listId, 20, 1, iaccessToken, accessToken, session, "exito", success, failure
            )
        }
    }
}
