/*
 * Holds one extra offer for an item as Gson maps it from JSON, each field bound to its key by
 * @SerializedName; prices and discount are kept as strings.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * promises must be a non-null ArrayList of PdpAdditionalOffersPromises, which is also
 * Serializable; icon, otherPrice and pumCombo default to null so constructor calls may omit them,
 * and pumCombo alone is read-only.
 */
data class PdpAdditionalOffers(
    @SerializedName("itemId")
    var itemId: String?,
    @SerializedName("discountPercent")
    var discountPercent: String?,
    @SerializedName("sellerId")
    var sellerId: String?,
    @SerializedName("listPrice")
    var listPrice: String?,
    @SerializedName("price")
    var price: String?,
    @SerializedName("promises")
    var promises: ArrayList<PdpAdditionalOffersPromises>,
    @SerializedName("termsAndConditions")
    var termsAndConditions: String?,
    @SerializedName("quantity")
    var quantity: Int?,
    @SerializedName("isIternationalseller")
    var isIternationalseller: Boolean?,
    @SerializedName("categories")
    var categories: List<String>?,
    @SerializedName("icon")
    var icon : String? = null,
    @SerializedName("otherPrice")
    var otherPrice : String? = null,
    @SerializedName("pumCombo")
    val pumCombo : List<String>? = null,
) : Serializable
