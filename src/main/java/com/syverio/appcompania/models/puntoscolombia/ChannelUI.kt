/*
 * Bundles an optional Channel with an action callback, data text, and integer title and icon
 * defaults.
 */
package com.syverio.appcompania.models.puntoscolombia

data class ChannelUI(
    val setting: Channel?,
    val action: () -> Unit,
    val data: String,
    val titleDefault: Int,
    val iconDefault: Int
)
