/*
 * Describes one discount category, mapped by Gson and Serializable, with a selection flag.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * categoryAlias and categoryName have no defaults but accept null, so every caller must pass both,
 * even if only as null.
 */
data class DiscountCategory(
    @SerializedName("isSelected") var isSelected:Boolean = false,
    @SerializedName("categoryAlias")var categoryAlias:String?,
    @SerializedName("categoryName")var categoryName:String?,
    @SerializedName("categoryImage") var categoryImage:String? = null
):Serializable
