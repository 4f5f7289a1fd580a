/*
 * A Gson-mapped department entry that pairs an image with a display name and an internal name.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All three fields are nullable vars, so absent keys give null; the class also implements
 * java.io.Serializable.
 */
data class DepartmentItem (
    @SerializedName("departmentImage")
    var departmentImage: String?,
    @SerializedName("departmentNameToShow")
    var departmentNameToShow: String?,
    @SerializedName("departmentName")
    var departmentName: String?

) : Serializable
