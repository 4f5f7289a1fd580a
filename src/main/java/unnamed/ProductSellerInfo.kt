package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Seller and availability data of a coupon's product (its "inventory"): who sells the PLU, whether
 * it can be added to the cart and the categories the unit limits apply to.
 */
@Serializable
data class ProductSellerInfo(
    @SerialName("plu") val pluNumber: String? = null,
    val sellerId: Int? = null,
    val allowAddCart: Boolean? = null,
    @SerialName("isRequiredCoverageAndAvailability") val requiredCoverageAndAvailability: Boolean? = null,
    val categories: List<String>? = null,
    val availableQuantity: Int? = null
) {
    val plu: String? get() = pluNumber
    val isRequiredCoverageAndAvailability: Boolean? get() = requiredCoverageAndAvailability
}
