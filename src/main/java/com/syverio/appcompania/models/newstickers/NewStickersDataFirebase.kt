package com.syverio.appcompania.models.newstickers

import java.io.Serializable
import unnamed.zt7

/**
 * Every parameter has a default, so a no-argument constructor exists; strings default to empty,
 * numbers to zero.
 */
data class NewStickersDataFirebase(
    @zt7("campaignId")
    var campaignId: String? = "",
    @zt7("bannerImageURL")
    var bannerImageURL: String? = "",
    @zt7("emptyStickerImageURL")
    var emptyStickerImageURL: String? = "",
    @zt7("filledStickerImageURL")
    var filledStickerImageURL: String? = "",
    @zt7("eventURL")
    var eventURL: String? = "",
    @zt7("maxEvent")
    var maxEvent: Int = 0,
    @zt7("stickers")
    var stickers: Int = 0,
    @zt7("expand")
    var expand: Boolean = false,
) : Serializable
