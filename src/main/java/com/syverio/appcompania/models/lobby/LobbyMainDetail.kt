/*
 * Serializable holder pairing a string id with a mutable, replaceable list of options.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyMainDetail (
    var options: MutableList<LobbyFunctionalityOption>,
    val id: String
)
