/*
 * Gson model of a sticker entry; every field is nullable, so JSON keys that are absent leave them
 * null.
 */
package com.syverio.appcompania.models.stickers

import com.google.gson.annotations.SerializedName

data class StickersItem(
    @SerializedName(value = "id")
    var id: Int?,
    @SerializedName(value = "stickers")
    val stickers: Int?,
    @SerializedName(value = "endDate")
    val endDate: String?
)
