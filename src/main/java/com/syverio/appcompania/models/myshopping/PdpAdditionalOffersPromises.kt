/*
 * Maps one promise entry of an offer from JSON: type, label and value are strings, while icon is
 * an integer.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PdpAdditionalOffersPromises(
    @SerializedName("type")
    var type: String?,
    @SerializedName("label")
    var label: String?,
    @SerializedName("value")
    var value: String?,
    @SerializedName("icon")
    var icon: Int?,
) : Serializable
