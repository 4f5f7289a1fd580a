package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * departmentId and departmentName have no defaults, so callers must pass them, though either may
 * be null. showCategories, unlike the other flags, is nullable.
 */
data class DiscountDepartment(
    @SerializedName("isSelected") var isSelected: Boolean = false,
    @SerializedName("departmentId") var departmentId: String?,
    @SerializedName("departmentName") var departmentName: String?,
    @SerializedName("departmentImage") var departmentImage: String? = null,
    @SerializedName("departmentOrder") var departmentOrder: Long? = null,
    @SerializedName("isVisible") var isVisible: Boolean = false,
    @SerializedName("isKiller") var isKiller: Boolean = false,
    @SerializedName("showCategories") var showCategories: Boolean? = false,
): Serializable
