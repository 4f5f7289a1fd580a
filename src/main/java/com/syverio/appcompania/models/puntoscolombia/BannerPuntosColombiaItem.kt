/*
 * Pairs a drawable image with its description text for one banner entry.
 */
package com.syverio.appcompania.models.puntoscolombia

import android.graphics.drawable.Drawable

data class BannerPuntosColombiaItem(
    val image: Drawable,
    val description: String,
)
