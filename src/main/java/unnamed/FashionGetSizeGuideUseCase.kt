package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/** The size guide of a fashion product (by product, brand and category), from the catalog service. */
class FashionGetSizeGuideUseCase(val context: Context) {

    /** What the product page is told: the guide, or the errors (no guide for this product). */
    interface Callback {
        fun onSizeGuide(sizeGuide: SizeGuide)
        fun onSharedError(listSharedError: List<ServiceError>)
    }

    fun execute(
        iAccessToken: String,
        accessToken: String,
        vtexSegment: String,
        productId: String,
        brand: String,
        category: String,
        callback: Callback
    ) = CatalogRepository().getSizeGuideUrl(
        Environment.PROD,
        iAccessToken,
        accessToken,
        "exito",
        vtexSegment,
        productId,
        brand,
        category,
        SizeGuideSuccess(callback),
        SizeGuideError(callback)
    )
}
