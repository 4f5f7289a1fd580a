/*
 * Wraps one nullable clothing size string, read from the JSON key size.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PdpClothesSize(
    @SerializedName("size")
    var size: String?
) : Serializable
