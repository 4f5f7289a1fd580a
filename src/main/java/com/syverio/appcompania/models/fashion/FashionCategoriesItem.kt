/*
 * Holds a category's id, name, order, hidden flag and slug. All of them are nullable; a missing
 * key leaves order at 0, hidden at false, and the others null.
 */
package com.syverio.appcompania.models.fashion

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FashionCategoriesItem(
    @SerializedName("categoryId") var categoryId : Int? = null,
    @SerializedName("categoryName") var categoryName : String? = null,
    @SerializedName("categoryOrder") var categoryOrder : Int? = 0,
    @SerializedName("categoryHidden") var categoryHidden : Boolean? = false,
    @SerializedName("categorySlug") var categorySlug : String? = null
):Serializable
