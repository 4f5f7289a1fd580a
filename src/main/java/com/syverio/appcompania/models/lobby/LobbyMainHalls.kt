/*
 * Serializable holder of a visibility flag, mutable rows and an optional title, null by default.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbyMainHalls (
    val visible: Boolean,
    var title: String? = null,
    var rows: MutableList<Rows>
)
