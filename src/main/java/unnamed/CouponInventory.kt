package unnamed

import kotlinx.serialization.Serializable

/** Inventory data of a coupon's product: seller, PLU and whether it can go to the cart. */
@Serializable
data class CouponInventory(
    val sellerId: Int? = null,
    val plu: String? = null,
    val allowAddCart: Boolean? = null,
    val requiredCoverageAndAvailability: Boolean? = null
)
