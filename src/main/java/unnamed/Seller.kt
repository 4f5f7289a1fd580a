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
    val partnerOffers: List<PartnerOfferDetail>? = null,
    // The fashion product page's seller of a variant: its discount, shipping, stock, promises and instalments.
    val discountPercentage: Double? = null,
    val discount: Double? = null,
    val hasFreeShipping: Boolean? = null,
    val availableUnits: Int? = null,
    val promises: List<ProductPromise>? = null,
    val installments: List<ProductInstallment>? = null
) {
    /** The name, as the store-choice screen's list of a city's stores shows it. */
    override fun toString(): String = sellerName ?: sellerId
}
