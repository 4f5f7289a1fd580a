package unnamed

import kotlinx.serialization.Serializable

/** Body of GetProductResume: the store and the product's barcode. */
@Serializable
data class ProductResumeRequest(
    val storeCode: String = "",
    val barcode: String = ""
)
