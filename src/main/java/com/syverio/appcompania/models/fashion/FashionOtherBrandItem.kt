/*
 * Holds one brand entry mapped by Gson and writable through Java serialization.
 */
package com.syverio.appcompania.models.fashion

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys keep them; an absent otherBrandHidden stays
 * true.
 */
data class FashionOtherBrandItem(
    @SerializedName("otherBrandId")
    var otherBrandId: String? = null,
    @SerializedName("otherBrandName")
    var otherBrandName: String? = null,
    @SerializedName("otherBrandOrder")
    var otherBrandOrder: Long? = 0L,
    @SerializedName("otherBrandImage")
    var otherBrandImage: String? = null,
    @SerializedName("otherBrandHidden")
    var otherBrandHidden: Boolean? = true
) : Serializable
