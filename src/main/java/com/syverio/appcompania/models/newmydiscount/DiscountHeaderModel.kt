/*
 * Holds a discount header's title, subtitle, icon and type as a Serializable Gson model. The text
 * fields default to empty strings and type defaults to 11.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiscountHeaderModel(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("subtitle")
    var subtitle: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("type")
    var type: Int = 11
): Serializable
