/*
 * Describes one applied filter for Gson. filterName has no default, so callers must always pass
 * it.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName

data class DiscountFilterApplied(
    @SerializedName("filterAlias") var filterAlias: String? = "",
    @SerializedName("filterName") var filterName: String?,
    @SerializedName("type") var type: Int = 0
)
