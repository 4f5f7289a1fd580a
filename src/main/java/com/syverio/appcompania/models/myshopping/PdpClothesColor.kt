/*
 * Wraps one nullable clothing color string, read from the JSON key color.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PdpClothesColor(
    @SerializedName("color")
    var color: String?
) : Serializable
