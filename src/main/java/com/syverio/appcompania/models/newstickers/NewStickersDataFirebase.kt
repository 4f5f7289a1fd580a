/*
 * Gson-mapped, Serializable campaign configuration holding image URLs, an event URL, two counts
 * and an expand flag.
 */
package com.syverio.appcompania.models.newstickers

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin emits a no-argument constructor, and Gson keeps these
 * defaults for keys absent from the JSON.
 */
data class NewStickersDataFirebase(
    @SerializedName("campaignId")
    var campaignId: String? = "",
    @SerializedName("bannerImageURL")
    var bannerImageURL: String? = "",
    @SerializedName("emptyStickerImageURL")
    var emptyStickerImageURL: String? = "",
    @SerializedName("filledStickerImageURL")
    var filledStickerImageURL: String? = "",
    @SerializedName("eventURL")
    var eventURL: String? = "",
    @SerializedName("maxEvent")
    var maxEvent: Int = 0,
    @SerializedName("stickers")
    var stickers: Int = 0,
    @SerializedName("expand")
    var expand: Boolean = false,
) : Serializable
