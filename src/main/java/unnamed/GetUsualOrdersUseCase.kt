package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import repository.profile.ProfileRepository

/**
 * Asks usualOrder for the products the logged user usually buys (cached for a day); the listener
 * hears on the main thread.
 */
class GetUsualOrdersUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface Listener {
        fun onUsualOrdersSuccess(
            products: List<UsualOrderProduct>,
            isFromCache: Boolean,
            hasMorePages: Boolean,
            isRefresh: Boolean
        ) {}

        fun onUsualOrdersError(errors: List<ServiceError>) {}

        /**
         * The same answer as product cards (the frequent products' grid): the usual products in
         * the catalog's shape, or none with hasError when the service failed.
         */
        fun onUsualOrdersResult(products: List<Product>, hasMorePages: Boolean, isFirstPage: Boolean, hasError: Boolean) {}
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun execute(listener: Listener, isRefresh: Boolean = false) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val user = SharedPreferenceUtils.getUserProfile(context)
        if (tokens == null || user == null) {
            listener.onUsualOrdersError(listOf(ServiceError(null, null)))
            listener.onUsualOrdersResult(emptyList(), false, !isRefresh, true)
            return
        }
        profileRepository.usualOrderCached(
            Environment.PROD, user.documentNumber ?: "", user.documentType ?: "", MAX_PRODUCTS,
            tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                val products = response.products.map { UsualOrderProduct.fromProduct(it) }
                // The repository answers off the main thread; the listener sets its list directly.
                val cards = response.products.map { asCard(it) }
                mainHandler.post {
                    listener.onUsualOrdersSuccess(products, false, products.size >= MAX_PRODUCTS, isRefresh)
                    listener.onUsualOrdersResult(cards, products.size >= MAX_PRODUCTS, !isRefresh, false)
                }
            },
            { errors ->
                mainHandler.post {
                    listener.onUsualOrdersError(errors)
                    listener.onUsualOrdersResult(emptyList(), false, !isRefresh, true)
                }
            }
        )
    }

    /**
     * A usual product as a catalog card: the usual order names the product by id, name, image,
     * prices and category; the card reads itemId, productTitle, imageUrl, price, listPrice and
     * categories.
     */
    private fun asCard(product: Product): Product = product.apply {
        if (itemId.isEmpty()) itemId = id
        if (productId == null) productId = id
        if (productTitle == null) productTitle = name
        if (imageUrl == null) imageUrl = image
        if (price == null) price = (offerPrice ?: oldPrice)?.toLong()?.toString()
        if (listPrice == null) listPrice = oldPrice?.toLong()?.toString()
        if (categories == null) categories = listOfNotNull(category)
    }

    companion object {
        const val MAX_PRODUCTS = 20
    }
}
