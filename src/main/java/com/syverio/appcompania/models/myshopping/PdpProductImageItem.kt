/*
 * Holds one product image URL, declared non-null and read-only, unlike the sibling models.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PdpProductImageItem(
    @SerializedName("imageUrl")
    val imageUrl: String
) : Serializable
