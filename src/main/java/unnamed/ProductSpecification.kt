package unnamed

import kotlinx.serialization.Serializable

/** One row of a product's specifications (name: value). */
@Serializable
data class ProductSpecification(
    val name: String = "",
    val value: String? = null
)
