/*
 * Loads one page of a wish list's products. It reads the stored app tokens and the session's
 * segment, then passes the request and both callbacks straight to the catalog repository.
 */
package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/** The products of one wish list, a page at a time (CatalogRepository.getWishListProducts). */
class GetListUseCase(val catalogRepository: CatalogRepository) {
    fun execute(
        context: Context, listId: String, amount: Int, page: Int,
        success: (WishListProducts) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // Without stored tokens, failure gets an empty error list and no request is made.
        if (tokens == null) {
            failure(emptyList())
            return
        }
        val segment = SharedPreferenceUtils.getSessionTokens(context)?.vtexSegment.orEmpty()
        catalogRepository.getWishListProducts(Environment.PROD, listId, amount, page, tokens.iaccessToken, tokens.accessToken,
            segment, "exito", success, failure)
    }
}
