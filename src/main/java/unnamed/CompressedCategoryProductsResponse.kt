package unnamed

import kotlinx.serialization.Serializable

/** Reply of the compressed category search: the CategoryProducts JSON as text (gzipped and in Base64 when the reply says so). */
@Serializable
data class CompressedCategoryProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val content: String? = null
)
