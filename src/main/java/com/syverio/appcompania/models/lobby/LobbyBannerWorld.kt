/*
 * Serializable lobby banner whose fields all have defaults, so kotlinx.serialization fills missing
 * keys with them.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
class LobbyBannerWorld(
    val title: String? = "",
    val image: String? = "",
    val position: Int = -1,
    val visible: Boolean? = false,
    val redirect: LobbyRedirect? = null
) {
    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ) {
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) = apply { this.lobbyRedirect = lobbyRedirect }
        /**
         * Only redirect is set here; title, image, position and visible keep their constructor
         * defaults.
         */
        fun build() = LobbyBannerWorld(redirect = lobbyRedirect)
    }
}
