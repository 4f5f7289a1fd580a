/*
 * Serializable row with a fixed position and a reassignable list of halls.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class Rows(
    val position: Int,
    var halls: List<LobbyHall>
)
