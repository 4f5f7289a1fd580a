package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/** The detail of a fashion product (its variants by size and colour), from the catalog service. */
class FashionGetProductDetailsUseCase(val context: Context) {

    /** The signed-in user the detail is asked for (the product page sends it as the profile data). */
    inner class UserRepository {
        fun getUserId(): String = SharedPreferenceUtils.getUserIdentifier(context).orEmpty()
    }

    val userRepository = UserRepository()

    /** What the product page is told: the product, or the service's errors. */
    interface Callback {
        fun onProductDetail(productDetail: ProductDetail)
        fun onServiceError(listSharedError: List<ServiceError>)
    }

    /** Ids with a dash are slugs, the rest SKUs (as the product page asks). */
    fun execute(
        productId: String,
        iAccessToken: String,
        accessToken: String,
        vtexSegment: String,
        userId: String,
        callback: Callback
    ) = CatalogRepository().getProductDetail(
        Environment.PROD,
        productId,
        iAccessToken,
        accessToken,
        "exito",
        vtexSegment,
        { detail, _ -> callback.onProductDetail(detail) },
        { errors -> callback.onServiceError(errors) },
        templateType = if (productId.split("-").size > 1) "slug" else "sku",
        profileData = userId
    )
}
