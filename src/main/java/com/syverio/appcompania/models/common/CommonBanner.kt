/*
 * One serializable banner with optional image and redirect; position defaults to Int.MAX_VALUE
 * when omitted.
 */
package com.syverio.appcompania.models.common

import com.syverio.appcompania.models.lobby.LobbyRedirect

@kotlinx.serialization.Serializable
data class CommonBanner (
    val image: String? = null,
    val position: Int? = Int.MAX_VALUE,
    val redirect: LobbyRedirect? = null,
    var __editorItemTitle: String = ""
)
