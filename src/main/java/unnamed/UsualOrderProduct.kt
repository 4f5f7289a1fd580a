/*
 * Holds a serializable product card whose fields mostly default to null or false. The companion's
 * converter fills the price fields from the service product's old, offer and plain values. It also
 * fixes the fields the service product lacks: stock true, favorite false, seller "1" and
 * multiplier 1.0.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * A product of the user's usual order, as the lobby's frequent-products carousel shows it. Built
 * from the usual-order service's Product by [fromProduct].
 */
@Serializable
data class UsualOrderProduct(
    val hasStock: Boolean? = true,
    val isFavorite: Boolean? = false,
    val discountPercentage: Double? = null,
    val price: Double? = null,
    val listPrice: Double? = null,
    val hasDiscount: Boolean? = false,
    val name: String? = null,
    val imageUrl: String? = null,
    val brand: String? = null,
    val partnerOffer: UsualOrderPartnerOffer? = null,
    val itemId: String? = null,
    val productId: String? = null,
    val sellerId: String? = null,
    val link: String? = null,
    val measurementUnit: String? = null,
    val unitMultiplier: Double? = null,
    val categories: List<String>? = null,
    val promotions: List<String>? = null,
    val productReference: String? = null,
    val skuName: String? = null,
    val clusterHighlights: List<String>? = null,
    val sellerName: String? = null,
    val specifications: List<String>? = null
) {
    companion object {
        /** The lobby's view of a usual-order product: offer price when lower than the old one. */
        fun fromProduct(product: Product): UsualOrderProduct {
            val oldPrice = product.oldPrice
            val offerPrice = product.offerPrice
            // There is a discount only when both prices are present and the offer is strictly
            // below the old price, so equal prices give none.
            val hasDiscount = oldPrice != null && offerPrice != null && offerPrice < oldPrice
            // The positive old-price guard keeps the division away from zero. For example, old
            // 20000 and offer 15000 give (5000 × 100) / 20000 = 25.0. With a non-positive old
            // price the percentage stays null, even when hasDiscount is true.
            val discount = if (hasDiscount && oldPrice != null && offerPrice != null && oldPrice > 0) {
                (oldPrice - offerPrice) * 100.0 / oldPrice
            } else {
                null
            }
            // The price falls back from offer to value to old price, and the list price from old
            // price to value. With only value 8000, both are 8000 and there is no discount. Both
            // ids take product.id, and the categories list drops a null category or subcategory,
            // so it may be empty.
            return UsualOrderProduct(
                hasStock = true,
                isFavorite = false,
                discountPercentage = discount,
                price = offerPrice ?: product.value ?: oldPrice,
                listPrice = oldPrice ?: product.value,
                hasDiscount = hasDiscount,
                name = product.name,
                imageUrl = product.image,
                brand = product.externalCompanyName,
                itemId = product.id,
                productId = product.id,
                sellerId = "1",
                measurementUnit = product.uM,
                unitMultiplier = 1.0,
                categories = listOfNotNull(product.category, product.subCategory),
                productReference = product.ref,
                skuName = product.name
            )
        }
    }
}
