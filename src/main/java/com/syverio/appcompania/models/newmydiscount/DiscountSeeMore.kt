/*
 * Holds one see-more entry that Gson maps from the keys id, title, icon and department.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Each field is a var defaulting to an empty string, so no argument is required.
 */
data class DiscountSeeMore(
    @SerializedName("id") var id: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("icon") var icon: String = "",
    @SerializedName("department") var department: String = ""
): Serializable
