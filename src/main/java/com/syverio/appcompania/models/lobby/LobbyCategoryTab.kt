/*
 * Serializable lobby tab model where every field has a default, so missing keys still decode; its
 * Builder fills in only a non-null redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyCategoryTab(
    val name: String = "",
    val position: Int = -1,
    val redirect: LobbyRedirect? = null,
) {
    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ) {
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) =
            apply { this.lobbyRedirect = lobbyRedirect }

        /**
         * Name stays empty and position stays -1.
         */
        fun build() = LobbyCategoryTab(redirect = lobbyRedirect)
    }
}
