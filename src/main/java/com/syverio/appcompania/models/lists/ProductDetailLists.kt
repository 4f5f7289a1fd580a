/*
 * Holds one product row of a shopping list: its display prices as strings, seller flags, cart and
 * list permissions, and the mutable quantity, selection, unit and category state that the list
 * edits in place. Two secondary constructors map two differently shaped sources onto the primary
 * one, so every row carries the same fields whatever its origin.
 */
package com.syverio.appcompania.models.lists

import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer

/**
 * The first secondary constructor uses id as the title when productName is null and copies price
 * into both price strings. It allows the cart unless allowAddCart or isAvailable is explicitly
 * false, so nulls allow it. The second uses offerPrice when it is positive, else value, cut to a
 * whole number: offerPrice 0.0 and value 1999.9 give price "1999". Its listPrice is oldPrice, or
 * value, cut the same way, and its categories are category and subCategory with nulls dropped.
 */
data class ProductDetailLists(
    val productTitle: String,
    val itemId: String,
    val discountPercent: Double,
    val price: String,
    val listPrice: String,
    val pum: String,
    val partnerOffer: PartnerOffer? = null,
    val amountOtherOffers: Double,
    val otherOffersFrom: Double,
    val isInternationalSeller: Boolean,
    val imageUrl: String,
    val sellerId: String? = null,
    val allowAddCart: Boolean,
    val allowAddList: Boolean,
    var amount: Int,
    var selected: Boolean,
    var measurementUnit: String?,
    var unitMultiplier: Double?,
    var showPrice: Boolean,
    var categories: List<String>?,
    var coupons: DiscountModel? = null
) {
    /** A list's product as the list screen rebuilds it from a catalog product (its fields in that order). */
    constructor(id: String, itemId: String, productId: String?, productName: String?, sellerId: String?, seller: String, urlList: String?,
                price: Any, discountPercent: Double, allowAddCart: Boolean?, hasUnitMultiplier: Boolean?, isAvailable: Boolean?,
                productInfo: String?, thumbnailImageUrl: String?, amount: Int, selected: Boolean, measurementUnit: String?,
                unitMultiplier: Double?, showPrice: Boolean, categories: List<String>?) :
        this(productName ?: id, itemId, discountPercent, price.toString(), price.toString(), productInfo ?: "", null, 0.0, 0.0,
            seller.isNotEmpty() && seller != "1", thumbnailImageUrl ?: urlList ?: "", sellerId,
            allowAddCart != false && isAvailable != false, true, amount, selected, measurementUnit, unitMultiplier, showPrice, categories)

    /** A list's product as an order's product names its fields. */
    constructor(id: String, ref: String?, name: String, category: String?, oldPrice: Double?, offertMessage: String, image: String?,
                offerPrice: Double, value: Double, pack: String?, uM: String?, externalCompanyName: String?, subCategory: String?,
                minimumQuantity: Int?, amount: Int, selected: Boolean, createDate: String?, isFavorite: Boolean?, visible: Boolean,
                brand: String?) :
        this(name, id, 0.0, (if (offerPrice > 0.0) offerPrice else value).toLong().toString(), (oldPrice ?: value).toLong().toString(),
            offertMessage, null, 0.0, 0.0, externalCompanyName != null, image ?: "", null, true, true, amount, selected, uM,
            null, visible, listOfNotNull(category, subCategory))
}
