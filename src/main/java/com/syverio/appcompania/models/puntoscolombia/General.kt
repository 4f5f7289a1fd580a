/*
 * Holds four optional strings: link text, two logo URLs and a deep link URL.
 */
package com.syverio.appcompania.models.puntoscolombia

data class General(
    val accountLinkText: String?,
    val largePcoLogoURL: String?,
    val smallPcoLogoURL: String?,
    val deepLinkURL: String?
)
