/*
 * Same shape as the cut choice, but as a plain class it has no generated equals, hashCode,
 * toString or copy.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class MeatExpTypePack (
    @SerializedName("text") var text: String?,
    @SerializedName("isSelected") var isSelected: Boolean?,
    @SerializedName("imgSelected") var imgSelected: Int?,
    @SerializedName("imgUnselected") var imgUnselected: Int?
) : Serializable
