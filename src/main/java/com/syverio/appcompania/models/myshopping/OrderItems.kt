/*
 * One order line: item id, quantity and seller, plus optional offerings and comments, with Gson
 * reading each field from its matching JSON key.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import unnamed.Offerings
import com.google.gson.annotations.SerializedName

data class OrderItems(
    @SerializedName("id") var id: String,
    @SerializedName("quantity") var quantity: Int,
    @SerializedName("seller") var seller: String,
    @SerializedName("offerings") var offerings: Offerings? = null,
    @SerializedName("comments") var comments: String = ""
) : Serializable
