/*
 * Holds three numbered groups, each with a label, a value and an integer image field. Gson fills
 * each field from the JSON key of the same name. All nine fields are nullable.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PdpPromises (
        @SerializedName("label1") var label1: String?,
        @SerializedName("value1") var value1: String?,
        @SerializedName("image1") var image1: Int?,
        @SerializedName("label2") var label2: String?,
        @SerializedName("value2") var value2: String?,
        @SerializedName("image2") var image2: Int?,
        @SerializedName("label3") var label3: String?,
        @SerializedName("value3") var value3: String?,
        @SerializedName("image3") var image3: Int?
): Serializable
