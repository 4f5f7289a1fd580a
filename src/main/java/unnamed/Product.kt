package unnamed

import kotlinx.serialization.Serializable

/** A product as order and list services return it. */
@Serializable
data class Product(
    val id: String = "",
    val ref: String? = null,
    val name: String = "",
    val category: String? = null,
    val subCategory: String? = null,
    val image: String? = null,
    val oldPrice: Double? = null,
    val offerPrice: Double? = null,
    val offertMessage: String? = null,
    val value: Double? = null,
    val pack: String? = null,
    val uM: String? = null,
    val externalCompanyName: String? = null,
    val minimumQuantity: Int? = null
)
