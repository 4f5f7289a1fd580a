/*
 * Gson model pairing a license with a soatString and a date; only date can be reassigned.
 */
package com.syverio.appcompania.models.soat

import com.google.gson.annotations.SerializedName

data class SoatItem(
    @SerializedName(value = "date")
    var date: String,
    @SerializedName(value = "license")
    val license: String,
    @SerializedName(value = "soatString")
    val soatString: String
)
