package com.syverio.appcompania.models.myshopping.plp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps these JSON keys; every field may be null, and price stays text.
 */
data class PartnerOffer(
    @SerializedName("description") var description: String?,
    @SerializedName("icon") var icon: String?,
    @SerializedName("price") var price: String?
) : Serializable {
    /** A partner's offer of a product page: its image, total and price per unit of measure. */
    constructor(image: String?, getOfferPriceTotal: String?, getOfferPriceMl: String?, fromDetail: Boolean = true) :
        this(getOfferPriceTotal, image, getOfferPriceMl)
}
