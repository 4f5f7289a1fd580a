/*
 * Gson maps the same-named JSON keys to a category name and image; either may be null.
 */
package com.syverio.appcompania.models.newlists

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NewListsCategoriesItem(
    @SerializedName("categoryName")
    var categoryName: String?,

    @SerializedName("categoryImage")
    var categoryImage: String?,

): Serializable
