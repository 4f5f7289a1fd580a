/*
 * Serializable lobby section settings: a required visibility flag and an optional title.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

@Serializable
data class LobbySectionBannersWorld(
    val visible: Boolean,
    val title: String? = null
)
