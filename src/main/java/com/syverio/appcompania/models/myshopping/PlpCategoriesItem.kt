/*
 * Carries a category name and its quantity, mapped by Gson from same-named JSON keys. Either may
 * be null.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PlpCategoriesItem(
        @SerializedName(value = "categoryName")
        var categoryName: String?,
        @SerializedName("categoryQuantity")
        var categoryQuantity: Int?
): Serializable
