/*
 * Groups the lobby and pre-home banner lists, either of which may be null.
 */
package com.syverio.appcompania.models.common

@kotlinx.serialization.Serializable
data class CommonBanners (
    val bannersLobby: List<CommonBanner>?,
    val bannersPreHome: List<CommonBanner>?
)
