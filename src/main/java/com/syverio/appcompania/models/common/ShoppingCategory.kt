/*
 * Models a tree of shopping categories parsed from JSON with Gson, where each category nests its
 * subcategories in children and the SerializedName annotations map JSON keys to fields.
 */
package com.syverio.appcompania.models.common

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ShoppingCategory(

    @SerializedName("id") var id: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("subName") var subName : String? = null,
    @SerializedName("hasChildren") var hasChildren: Boolean? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("children") var children: ArrayList<ShoppingCategory> = arrayListOf(),
    @SerializedName("Title") var title: String? = null,
    @SerializedName("MetaTagDescription") var metaTagDescription: String? = null,

) {
    companion object {
        fun fromJson(json: String): List<ShoppingCategory> {
            // Expects a JSON array at the top level; the copy below is shallow, so each copy
            // shares its children list with the parsed object.
            val categories = Gson().fromJson(json, Array<ShoppingCategory>::class.java)
            // Each parsed entry is copied so the result holds fresh instances
            return categories.map { it.copy() }
        }
    }
}
