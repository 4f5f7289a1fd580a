package com.syverio.appcompania.models.newstickers

import unnamed.zt7

/**
 * No defaults here; every field is nullable and only id is reassignable.
 */
data class NewStickersItem (
    @zt7("id") var id : Int?,
    @zt7("stickers") val stickers: Int?,
    @zt7("endDate") val endDate: String?
)
