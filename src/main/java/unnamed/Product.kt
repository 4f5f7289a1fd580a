package unnamed

import com.syverio.appcompania.models.myshopping.AdditionalIndications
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
) {
    /** The product as the food home's frequent products and the last craving name its fields. */
    var isAvailable: Boolean? = null
    var isFavorite: Boolean? = null
    var discount: Double? = null
    var hasPromotion: Boolean? = null
    var link: String? = null
    var sku: String? = null
    var seller: String? = null
    var partnerOffer: FrequentPartnerOffer? = null
    var clusters: List<String>? = null
    var isMarketplace: Boolean? = null
    var isFrequent: Boolean? = null
    var tags: List<String>? = null
    var isPrime: Boolean? = null
    var maxQuantity: Double? = null
    var isOutOfStock: Boolean? = null
    var pickupType: String? = null
    var rating: Float? = null
    var deliveryType: String? = null
    var stockLevel: Int? = null
    var brandName: String? = null
    var flags: List<String>? = null
    var vendor: String? = null
    var rank: Int? = null
    var shippingInfo: String? = null

    /** The product as the catalog search returns it for list cards (PlpItem). */
    var itemId: String = ""
    var productId: String? = null
    var productTitle: String? = null
    var brand: String? = null
    var imageUrl: String? = null
    var sellerId: String? = null
    var isInternationalSeller: Boolean? = null
    var allowAddCart: Boolean? = null
    var allowAddList: Boolean? = null
    var ammountOtherOffers: Double? = null
    var otherOffersFrom: Double? = null
    var discountPercent: Double? = null
    var price: String? = null
    var listPrice: String? = null
    var pum: String? = null
    var pumCombos: List<String> = emptyList()
    var categories: List<String>? = null
    var measurementUnit: String? = null
    var unitMultiplier: Double? = null
    var itemFlags: List<String>? = null
    var puntosColombiaPay: String? = null
    var payOnlyWithPuntosColombia: Boolean? = null
    var requiredValidateCoverage: Boolean? = null
    var notFood: Boolean? = null
    var colors: List<String>? = null
    var totalReviews: Int? = null
    var averageRating: Float? = null
    var additionalIndications: AdditionalIndications? = null
    /** The partner (marketplace seller) that offers the product, when one does. */
    var partner: Partner? = null

    /** The product as a shopping list's products name it (ListDetailFragment, ListDetailViewModel). */
    var productName: String? = null
    var urlList: String? = null
    var hasUnitMultiplier: Boolean? = null
    var productInfo: String? = null
    var thumbnailImageUrl: String? = null
    var itemMeasurementUnit: String? = null
    var createDate: String? = null

    /** The product as the pre-sale search returns it: its arrival date, name, SKU, units and prices. */
    var estimatedDateArrival: String? = null
    var productname: String = ""
    var productsku: String = ""
    var prquantity: Int = 0
    var availablequantity: Int = 0
    var unit: String = ""
    var valorporunidadmedida: Double = 0.0
    var partialprice: Double = 0.0

    @Serializable
    data class Partner(val id: String? = null, val name: String? = null, val type: String? = null)
}
