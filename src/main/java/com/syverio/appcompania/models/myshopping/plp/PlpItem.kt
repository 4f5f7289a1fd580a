/*
 * Holds one product as a product-list item, serializable both as JSON through Gson's
 * SerializedName keys and with java.io.Serializable. The primary constructor carries every field.
 * Four secondary constructors take other argument shapes and delegate to it, renaming, converting
 * or dropping values and filling what their source lacks with fixed values. The companion factory
 * builds an item from a Product, an offer and the cart, taking the quantity from the cart's
 * current order form rather than from the product. No field is shared or computed after
 * construction; every property is a plain stored value.
 */
package com.syverio.appcompania.models.myshopping.plp

import com.syverio.appcompania.viewmodels.common.CartViewModel
import java.io.Serializable
import com.syverio.appcompania.models.myshopping.AdditionalIndications
import unnamed.CollectionUtils
import unnamed.PlpItemFlag
import unnamed.Product
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode, copy and toString cover only the primary-constructor
 * properties, so two items with the same itemId but a different quantity or isWishListItem are
 * unequal. Every primary parameter without a default, including the non-null showPrice, must be
 * passed by each secondary constructor. Each secondary constructor sets allowAddList to true and
 * payOnlyWithPuntosColombia to false, and leaves pum, puntosColombiaPay, otherOffersFrom,
 * ammountOtherOffers, requiredValidateCoverage and notFood null. Java serialization of an item
 * also writes any non-null PartnerOffer, PlpItemFlag list and AdditionalIndications it holds. For
 * that to succeed, those types must be serializable too.
 */
data class PlpItem(
    @SerializedName("allowAddCart") var allowAddCart: Boolean?,
    @SerializedName("allowAddList") var allowAddList: Boolean?,
    @SerializedName("ammountOtherOffers") var ammountOtherOffers: Int?,
    @SerializedName("discountPercent") var discountPercent: Double?,
    @SerializedName("imageUrl") var imageUrl: String?,
    @SerializedName("isInternationalSeller") var isInternationalSeller: Boolean?,
    @SerializedName("itemId") var itemId: String?,
    @SerializedName("listPrice") var listPrice: String?,
    @SerializedName("otherOffersFrom") var otherOffersFrom: Double?,
    @SerializedName("partnerOffer") var partnerOffer: PartnerOffer?,
    @SerializedName("price") var price: String?,
    @SerializedName("productTitle") var productTitle: String?,
    @SerializedName("pum") var pum: String?,
    @SerializedName("sellerId") var sellerId: String?,
    @SerializedName("quantity") var quantity: Int?,
    @SerializedName("categories") var categories: List<String>?,
    @SerializedName("measurementUnit") var measurementUnit: String?,
    @SerializedName("unitMultiplier") var unitMultiplier: Double?,
    @SerializedName("showPrice") var showPrice: Boolean,
    @SerializedName("itemFlags") var itemFlags: List<PlpItemFlag>? = null,
    @SerializedName("puntosColombiaPay") var puntosColombiaPay: String?,
    @SerializedName("payOnlyWithPuntosColombia") var payOnlyWithPuntosColombia: Boolean?,
    @SerializedName("requiredValidateCoverage") var requiredValidateCoverage: Boolean?,

    @SerializedName("pumCombos") val pumCombos: List<String> = emptyList(),
    @SerializedName("notFood") var notFood: Boolean?,
    @SerializedName("brand")
    var brand: String? = null,
    @SerializedName("colors")
    var colors: List<String>? = emptyList(),
    @SerializedName("totalReviews")
    var totalReviews: Int? = null,
    @SerializedName("averageRating")
    var averageRating: Float? = null,
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("isWishListItem")
    var isWishListItem: Boolean? = false,
    @SerializedName("wishListId")
    var wishListId: Int? = null,
    @SerializedName("productId")
    var productId: String? = null,
    @SerializedName("additionalIndications")
    var additionalIndications: AdditionalIndications? = null,
    ) : Serializable {
    /**
     * A usual-order product as the lobby's frequent-products carousel lists it, in the lobby view
     * model's argument order. Prices come as numbers and are kept as their text; the discount only
     * when the product is discounted; highlights are shown as flags. The link, reference, seller
     * name and specifications are not kept by a list item.
     */
    constructor(
        hasStock: Boolean?,
        isFavorite: Boolean?,
        discountPercentage: Int?,
        price: Double?,
        listPrice: Double?,
        hasDiscount: Boolean?,
        name: String?,
        imageUrl: String?,
        brand: String?,
        partnerOffer: PartnerOffer?,
        itemId: String?,
        productId: String?,
        sellerId: String?,
        link: String?,
        quantity: Int?,
        measurementUnit: String?,
        unitMultiplier: Double?,
        categories: List<String>?,
        showPrice: Boolean,
        itemFlags: List<PlpItemFlag>?,
        productReference: String?,
        skuName: String?,
        clusterHighlights: List<String>?,
        sellerName: String?,
        specifications: List<String>?
    ) : this(
        allowAddCart = hasStock,
        allowAddList = true,
        ammountOtherOffers = null,
        discountPercent = if (hasDiscount == true) discountPercentage?.toDouble() else null,
        imageUrl = imageUrl,
        isInternationalSeller = false,
        itemId = itemId,
        listPrice = (listPrice ?: price)?.toString(),
        otherOffersFrom = null,
        partnerOffer = partnerOffer,
        price = price?.toString(),
        productTitle = name ?: skuName,
        pum = null,
        sellerId = sellerId,
        quantity = quantity,
        categories = categories,
        measurementUnit = measurementUnit,
        unitMultiplier = unitMultiplier,
        showPrice = showPrice,
        itemFlags = ((itemFlags ?: emptyList()) +
            CollectionUtils.convertItemFlagTypeToPlpItemFlag(clusterHighlights ?: emptyList())).distinct(),
        puntosColombiaPay = null,
        payOnlyWithPuntosColombia = false,
        requiredValidateCoverage = null,
        notFood = null,
        brand = brand,
        isWishListItem = isFavorite,
        productId = productId,
    )

    /**
     * The selected item of a product page, in the argument names PdpResponseHandler gives: the
     * item id, its first seller (id, price, list price, partner offer), its first image, the brand
     * and category of the product. Fields a list item does not keep are left out.
     */
    constructor(
        productId: String?, outOfStock: Boolean, stock: Int, bestPrice: Double?, image: String,
        priceMax: Boolean, colCall: String?, dapeventMl: String?, dapeventPrice: Double,
        partnerOffers: PartnerOffer?, imagemp7: String?, codExternal: String?, currentPriceMin: String?,
        currentPriceMax: String?, priceMaxLevel: Int, productType: List<String>?, color: String?,
        skuId: Int?, gamesplPanicCardFlag: Boolean, skus: List<String>, images: String?, flag: Boolean?,
        flagImage: Boolean?, flagHexColor: List<String>?, productCardTag: Boolean?, brandImageURL: String?,
        brandName: String?, categoryId: String?, tenderUnitName: Double?, videoContent: String?,
        productUniqueID: String?
    ) : this(
        allowAddCart = !outOfStock, allowAddList = true, ammountOtherOffers = null, discountPercent = null,
        imageUrl = image, isInternationalSeller = false, itemId = colCall, listPrice = dapeventMl,
        otherOffersFrom = null, partnerOffer = partnerOffers, price = bestPrice?.toString(),
        productTitle = null, pum = null, sellerId = currentPriceMin, quantity = stock,
        categories = categoryId?.let { listOf(it) }, measurementUnit = productUniqueID, unitMultiplier = null,
        showPrice = true, puntosColombiaPay = null, payOnlyWithPuntosColombia = false,
        requiredValidateCoverage = null, notFood = null, brand = brandImageURL ?: brandName, productId = productId,
    )

    /**
     * A frequent product as the food home lists it, in its view model's argument order: the price
     * shown only for a product on promotion, the clusters as flags.
     */
    constructor(
        isAvailable: Boolean?, isFavorite: Boolean?, discount: Int?, price: String?, brand: String?,
        hasPromotion: Boolean?, name: String?, image: String?, listPrice: String?, partnerOffer: PartnerOffer?,
        link: String?, productId: String?, sku: String?, seller: String?, quantity: Int,
        categories: List<String>?, measurementUnit: String?, unitMultiplier: Double?, showPrice: Boolean,
        clusters: List<PlpItemFlag>?, itemId: String?, isMarketplace: Boolean?, isFrequent: Boolean?,
        tags: List<String>?, isPrime: Boolean?
    ) : this(
        allowAddCart = isAvailable, allowAddList = true, ammountOtherOffers = null,
        discountPercent = if (hasPromotion == true) discount?.toDouble() else null, imageUrl = image,
        isInternationalSeller = isMarketplace, itemId = itemId ?: sku, listPrice = listPrice ?: price,
        otherOffersFrom = null, partnerOffer = partnerOffer, price = price, productTitle = name, pum = null,
        sellerId = seller, quantity = quantity, categories = categories, measurementUnit = measurementUnit,
        unitMultiplier = unitMultiplier, showPrice = showPrice, itemFlags = clusters, puntosColombiaPay = null,
        payOnlyWithPuntosColombia = false, requiredValidateCoverage = null, notFood = null, brand = brand,
        isWishListItem = isFavorite, productId = productId,
    )

    /**
     * A last-craving suggestion, in the last-craving view model's argument order: a product out of
     * stock can't be added; its brand, else its brand name, and its flags are shown.
     */
    constructor(
        isPrime: Boolean?, isAvailable: Boolean?, maxQuantity: Int?, price: String?, imageUrl: String?,
        isOutOfStock: Boolean?, id: String?, brand: String?, seller: String?, partnerOffer: PartnerOffer?,
        name: String?, sku: String?, category: String?, pickupType: String?, quantity: Int,
        rating: Float?, deliveryType: String?, stockLevel: Int?, showPrice: Boolean, brandName: String?,
        flags: List<String>?, vendor: String?, discount: Double?, rank: Int?, shippingInfo: String?
    ) : this(
        allowAddCart = isAvailable != false && isOutOfStock != true, allowAddList = true,
        ammountOtherOffers = null, discountPercent = discount, imageUrl = imageUrl,
        isInternationalSeller = false, itemId = id ?: sku, listPrice = price, otherOffersFrom = null,
        partnerOffer = partnerOffer, price = price, productTitle = name, pum = null, sellerId = seller,
        quantity = quantity, categories = category?.let { listOf(it) }, measurementUnit = null,
        unitMultiplier = null, showPrice = showPrice,
        itemFlags = CollectionUtils.convertItemFlagTypeToPlpItemFlag(flags ?: emptyList()), puntosColombiaPay = null,
        payOnlyWithPuntosColombia = false, requiredValidateCoverage = null, notFood = null,
        brand = brand ?: brandName, averageRating = rating, productId = id,
    )

    // Holds only the factory below. It keeps no state, so the factory can be called from any place
    // that has a Product and a CartViewModel.
    companion object {
        // Copies the Product field by field under the same names. The exceptions are the values
        // below. partnerOffer comes only from the offer argument. quantity comes from the cart.
        // showPrice is always true. itemFlags is converted through CollectionUtils, and
        // ammountOtherOffers is narrowed with toInt(). type, isWishListItem and wishListId are not
        // passed, so they keep their defaults of null, false and null. A product that was a
        // wish-list item therefore yields an item with isWishListItem false. Callers wanting the
        // flag must set it on the result.
        fun fromProductAndCartViewModel(
            product: Product,
            cartViewModel: CartViewModel,
            offer: PartnerOffer?,
        ): PlpItem{
            // The product's item id is the key for the cart lookup below. It is also the value
            // stored as itemId, so the quantity shown always belongs to the same id the item
            // carries.
            val itemId = product.itemId
            // The order form is read once and passed to getItemQuantity together with the item id.
            // The resulting quantity is whatever the cart view model reports for that form at this
            // moment. It is not refreshed when the cart later changes, so a new item must be built
            // to show a new count.
            val form = cartViewModel.currentOrderForm()
            // Named arguments make the order here irrelevant. Any primary parameter left out takes
            // its declared default, not a value from the Product. Null product flags become an
            // empty list before conversion, so itemFlags is passed whatever CollectionUtils
            // returns for an empty list rather than null. With a null offer argument the item has
            // no partner offer, whatever the product carries.
            return PlpItem(
                allowAddCart = product.allowAddCart,
                allowAddList = product.allowAddList,
                ammountOtherOffers = product.ammountOtherOffers?.toInt(),
                discountPercent = product.discountPercent,
                imageUrl = product.imageUrl,
                isInternationalSeller = product.isInternationalSeller,
                itemId = product.itemId,
                listPrice = product.listPrice,
                otherOffersFrom = product.otherOffersFrom,
                partnerOffer = offer,
                price = product.price,
                productTitle = product.productTitle,
                pum = product.pum,
                sellerId = product.sellerId,
                quantity = cartViewModel.getItemQuantity(itemId, form),
                categories = product.categories,
                measurementUnit = product.measurementUnit,
                unitMultiplier = product.unitMultiplier,
                showPrice = true,
                itemFlags = CollectionUtils.convertItemFlagTypeToPlpItemFlag(product.itemFlags ?: emptyList()),
                payOnlyWithPuntosColombia = product.payOnlyWithPuntosColombia,
                puntosColombiaPay = product.puntosColombiaPay,
                requiredValidateCoverage = product.requiredValidateCoverage,
                pumCombos = product.pumCombos,
                notFood = product.notFood,
                brand = product.brand,
                colors = product.colors,
                totalReviews = product.totalReviews,
                averageRating = product.averageRating,
                productId = product.productId,
                additionalIndications = product.additionalIndications,
            )
        }
    }
}
