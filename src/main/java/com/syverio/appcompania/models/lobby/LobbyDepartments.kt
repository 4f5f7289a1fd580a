/*
 * Describes a serializable lobby departments block with display defaults; its Builder produces an
 * instance that differs from the defaults only in the show-more redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyDepartments(
    val visible: Boolean? = false,
    val location: String = "",
    val title: String = "",
    val colorTitle: String = "#FFFFFF",
    val backgroundColorBlock: String = "#231F20",
    val colorShowMore: String = "#FFFFFF",
    val redirectShowMore: LobbyRedirect? = null,
    var items: List<LobbyDepartmentsItem> = emptyList()
) {
    data class Builder(var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()) {

        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) = apply { this.lobbyRedirect = lobbyRedirect }
        /**
         * Every other field keeps its default: visible is false, title and items are empty, and
         * the redirect is never null.
         */
        fun build() = LobbyDepartments(redirectShowMore = lobbyRedirect)
    }

}
