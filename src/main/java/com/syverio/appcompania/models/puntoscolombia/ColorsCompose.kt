/*
 * Holds five optional Compose colors for text, buttons and links; any may be null.
 */
package com.syverio.appcompania.models.puntoscolombia

import androidx.compose.ui.graphics.Color

data class ColorsCompose(
    val whiteTextColor: Color?,
    val magentaTextColor: Color?,
    val magentaButtonColor: Color?,
    val genericPurpleColor: Color?,
    val magentaLinkColor: Color?
)
