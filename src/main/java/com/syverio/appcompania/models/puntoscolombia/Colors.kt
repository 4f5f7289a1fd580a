/*
 * Groups five nullable color strings for text, buttons, links and purple.
 */
package com.syverio.appcompania.models.puntoscolombia

data class Colors(
    val whiteTextColor: String?,
    val magentaTextColor: String?,
    val magentaButtonColor: String?,
    val genericPurpleColor: String?,
    val magentaLinkColor: String?
)
