/*
 * Pairs an active flag with an icon, which stays reassignable.
 */
package com.syverio.appcompania.models.newstickers

data class NewStickerNativeModel(
    val active: Boolean,
    var icon: String
)
