/*
 * Maps one subcategory record, with Gson reading each backing field under the named JSON key.
 */
package com.syverio.appcompania.models.fashion

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; keys missing from the
 * JSON keep order 0, level 0, hidden true, the rest null.
 */
data class FashionSubcategoriesItem(

    @field:SerializedName("subCategoryId")
    var subCategoryId: String? = null,

    @field:SerializedName("subCategoryName")
    var subCategoryName: String? = null,

    @field:SerializedName("subCategoryOrder")
    var subCategoryOrder: Long? = 0,

    @field:SerializedName("subCategoryHidden")
    var subCategoryHidden: Boolean? = true,

    @field:SerializedName("subCategoryImage")
    var subCategoryImage: String? = null,

    @field:SerializedName("categoryId")
    var categoryId: Int? = null,

    @field:SerializedName("level")
    var level: Int? = 0,

    @field:SerializedName("department")
    var department: String? = null,

    @field:SerializedName("category")
    var category: String? = null

) : Serializable
