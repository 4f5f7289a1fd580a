package unnamed

import kotlinx.serialization.Serializable

/** Inventory data of a coupon's product, as the discounts service sends it. */
@Serializable
data class NewMyDiscountInventory(
    val sellerId: Int? = null,
    val plu: String? = null,
    val allowAddCart: Boolean? = null,
    val isRequiredCoverageAndAvailability: Boolean? = null,
    val categories: List<String>? = null
)
