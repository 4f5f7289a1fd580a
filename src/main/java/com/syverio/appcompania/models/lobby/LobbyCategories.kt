/*
 * Serializable lobby category model with visibility, position, colour, title, a show-more
 * redirect, banners and tabs; its Builder sets only the redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyCategories(
    val visible: Boolean? = false,
    val position : Int = -1,
    val backgroundColor : String = "#ffffff",
    val title : String = "",
    val redirectShowMore : LobbyRedirect? = null,
    var banners : List<LobbyCategoryBanner> = emptyList(),
    var tabs : List<LobbyCategoryTab> = emptyList()
) {

    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ) {
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect) = apply {
            this.lobbyRedirect = lobbyRedirect
        }

        /**
         * Every field except redirectShowMore keeps its default, so the result has position -1, an
         * empty title, and no banners or tabs.
         */
        fun build() = LobbyCategories(
            redirectShowMore = lobbyRedirect
        )
    }
}
