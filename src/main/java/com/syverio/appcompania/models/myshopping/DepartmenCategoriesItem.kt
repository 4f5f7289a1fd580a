/*
 * A Gson-mapped category entry with display name, image URL, quantity and internal name.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is a nullable var, so a missing JSON key leaves null; java.io.Serializable permits
 * Java serialization.
 */
data class DepartmenCategoriesItem(
    @SerializedName("categoryNameToShow")
    var categoryNameToShow: String?,
    @SerializedName("categoryImageUrl")
    var categoryImageUrl: String?,
    @SerializedName("categoryQuantity")
    var categoryQuantity: Int?,
    @SerializedName("categoryName")
    var categoryName: String?
) : Serializable
