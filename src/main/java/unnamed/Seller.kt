package unnamed

import kotlinx.serialization.Serializable

/** A seller of a SKU: its price, list price, stock and the tags it shows. */
@Serializable
data class Seller(
    val sellerId: String = "",
    val sellerName: String? = null,
    val price: Double? = null,
    val listPrice: Double? = null,
    val spotPrice: Double? = null,
    val availability: String? = null,
    val availableQuantity: Int? = null,
    val tags: List<String>? = null,
    val partnerOffers: List<PartnerOfferDetail>? = null
)
