/*
 * Serializable lobby service entry in which every field has a default, so any field can be left
 * out; its Builder creates an instance that sets only the redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
class LobbyService(
    val name: String? = "", val description: String? = "", val image: String? = "",
    val position: Int = -1, val visible: Boolean? = false,
    var hasOrders: Boolean? = false, val redirect: LobbyRedirect? = null
) {
    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ) {
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) = apply { this.lobbyRedirect = lobbyRedirect }
        /**
         * All other fields keep their constructor defaults, such as position -1, visible false and
         * empty-string text fields.
         */
        fun build() = LobbyService(
            redirect = lobbyRedirect
        )
    }
}
