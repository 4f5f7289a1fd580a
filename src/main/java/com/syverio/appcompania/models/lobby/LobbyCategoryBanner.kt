/*
 * Serializable lobby banner model where every field has a default, so missing keys still decode;
 * its Builder sets only the redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyCategoryBanner(
    val __editorItemTitle: String = "",
    val visible: Boolean = false,
    val image: String = "",
    val position: Int = -1,
    val redirect: LobbyRedirect? = null,
) {
    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ) {

        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) =
            apply { this.lobbyRedirect = lobbyRedirect }

        /**
         * Other fields keep their defaults: hidden, empty image and position -1.
         */
        fun build() = LobbyCategoryBanner(redirect = lobbyRedirect)
    }
}
