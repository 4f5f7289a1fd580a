/*
 * Serializable lobby hall entry where every field has a default, plus a builder that sets only the
 * redirect.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyHall(
    val visible: Boolean? = false,
    val redirect: LobbyRedirect? = null,
    val position: Int = -1,
    val name: String? = "",
    val image: String? = ""
){
    /**
     * The redirect starts as a default-built LobbyRedirect, so build() never returns a null
     * redirect.
     */
    data class Builder(
        var lobbyRedirect: LobbyRedirect = LobbyRedirect.Builder().build()
    ){
        fun lobbyRedirect(lobbyRedirect: LobbyRedirect):Builder{
            this.lobbyRedirect = lobbyRedirect
            return this
        }
        /**
         * Other fields keep their defaults: not visible, position -1, and an empty name and image.
         */
        fun build():LobbyHall = LobbyHall(
            redirect = lobbyRedirect
        )
    }
}
