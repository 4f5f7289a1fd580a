/*
 * Mutable holder of sticker event settings: active flag, image strings, maximum event count and
 * URL.
 */
package com.syverio.appcompania.models.stickers

data class StickersDataFirebase(
    var eventActive: Boolean,
    var imagenBanner: String,
    var imagenStart: String,
    var imagenEmptyStar: String,
    var maxEvent: Int,
    var urlEvent: String
)
