/*
 * Serializable lobby menu entry; when decoding, a missing position becomes 0 and a missing image
 * becomes null.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyFunctionalityOption(
    val visible: Boolean?,
    val redirect: LobbyRedirect?,
    val name: String,
    val position: Int = 0,
    val image: String? = null
)
