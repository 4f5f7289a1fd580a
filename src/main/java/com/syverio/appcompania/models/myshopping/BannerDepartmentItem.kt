/*
 * Describes a banner entry that Gson reads from the order, sku and url keys.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The order key lands in position and stays a String; java.io.Serializable permits Java
 * serialization.
 */
data class BannerDepartmentItem(
    @SerializedName("order")
    val position: String,
    @SerializedName("sku")
    val sku: String,
    @SerializedName("url")
    val url: String
) : Serializable
