/*
 * Gson-mapped sticker entry; all three fields are nullable, and only id can be reassigned.
 */
package com.syverio.appcompania.models.newstickers

import com.google.gson.annotations.SerializedName

data class NewStickersItem (
    @SerializedName("id") var id : Int?,
    @SerializedName("stickers") val stickers: Int?,
    @SerializedName("endDate") val endDate: String?
)
