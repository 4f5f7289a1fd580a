package com.syverio.appcompania.models.lists

import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer

/**
 * Mutable fields such as amount and selected feed equals and hashCode, so changing them breaks
 * lookups of an instance held in a HashSet or as a map key.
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
)
