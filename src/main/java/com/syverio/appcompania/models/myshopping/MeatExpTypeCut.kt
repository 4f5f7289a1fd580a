/*
 * Holds one cut choice: a label, a selection flag and two Int image values, one shown when
 * selected, one when not.
 */
package com.syverio.appcompania.models.myshopping

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class MeatExpTypeCut(
    @SerializedName("text") var text: String?,
    @SerializedName("isSelected") var isSelected: Boolean?,
    @SerializedName("imgSelected") var imgSelected: Int?,
    @SerializedName("imgUnselected") var imgUnselected: Int?
) : Serializable
