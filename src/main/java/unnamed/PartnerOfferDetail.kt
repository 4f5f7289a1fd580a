package unnamed

import kotlinx.serialization.Serializable

/** A partner's offer on a seller's price (for example, a price paying with points). */
@Serializable
data class PartnerOfferDetail(
    val image: String? = null,
    val offerPriceTotal: String? = null,
    val offerPriceMl: Double? = null
)
