package unnamed

import android.os.Handler
import android.os.Looper
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * Success callback of CatalogRepository.getProductsFavoriteList: on the main thread, the page is
 * kept as the request's result and its products handed to success as list items; a page without
 * products goes to failure (true: nothing to show, not an error).
 */
class FavoritesResponseHandler(
    private val failure: (Boolean) -> Unit,
    private val request: FavoritesRequest,
    private val success: (ArrayList<PlpItem>) -> Unit
) : (ProductFavoriteResponse) -> Unit {
    override fun invoke(response: ProductFavoriteResponse) {
        Handler(Looper.getMainLooper()).post {
            request.result.value = response
            if (response.products.isEmpty()) failure(true)
            else success(ArrayList(response.products.map { plpItem(it) }))
        }
    }

    companion object {
        /** A catalog product as a row of the favourites (its favourite id in wishListId). */
        fun plpItem(product: Product): PlpItem = PlpItem(
            allowAddCart = product.allowAddCart ?: true, allowAddList = true, ammountOtherOffers = 0,
            discountPercent = product.discountPercent, imageUrl = product.imageUrl ?: product.image,
            isInternationalSeller = product.isInternationalSeller ?: false,
            itemId = product.itemId.ifEmpty { product.id }, listPrice = product.listPrice ?: product.oldPrice?.toLong()?.toString(),
            otherOffersFrom = null, partnerOffer = null, price = product.price ?: product.offerPrice?.toLong()?.toString(),
            productTitle = product.productTitle ?: product.name, pum = product.pum, sellerId = product.sellerId ?: "1",
            quantity = 0, categories = product.categories ?: listOfNotNull(product.category), measurementUnit = product.measurementUnit,
            unitMultiplier = product.unitMultiplier ?: 1.0, showPrice = true, puntosColombiaPay = null,
            payOnlyWithPuntosColombia = false, requiredValidateCoverage = false, notFood = product.notFood,
            brand = product.brand, isWishListItem = true, wishListId = product.ref?.toIntOrNull(), productId = product.productId
        )
    }
}
