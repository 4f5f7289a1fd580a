/*
 * Serializable lobby bar state: a visibility flag, a reassignable tab list and optional details.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyServicesBar(
    val visible: Boolean,
    var mainTabs:List<LobbyService>,
    val mainDetails: List<LobbyMainDetail>?
)
