/*
 * Serializable lobby department entry whose fields default to blank text, position -1 and fixed
 * white-on-dark hex colors; its Builder sets only the redirect, starting from one made by
 * LobbyRedirect's own Builder.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyDepartmentsItem(
    val text: String = "",
    val position: Int = -1,
    val redirect: LobbyRedirect? = null,
    val image: String = "",
    val colorText: String = "#FFFFFF",
    val backgroundColorItem: String = "#231F20"
) {
    data class Builder(
        var lobbyRedirect: LobbyRedirect =
            LobbyRedirect.Builder().build()
    ) {
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) =
            apply { this.lobbyRedirect = lobbyRedirect }

        /**
         * Every field other than redirect keeps its constructor default.
         */
        fun build(): LobbyDepartmentsItem {
            return LobbyDepartmentsItem(
                redirect = lobbyRedirect
            )
        }
    }
}
