/*
 * Lobby help entry whose nullable visibility flag defaults to false and whose redirect defaults to
 * null.
 */
package com.syverio.appcompania.models.lobby

data class LobbyFloatingHelp(
    val visible: Boolean? = false,
    val imageUrl: String = "",
    val name: String = "",
    val redirect: LobbyRedirect? = null
)
