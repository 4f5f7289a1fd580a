/*
 * Describes a channel's title, icon URL, data and visibility, with every field nullable.
 */
package com.syverio.appcompania.models.puntoscolombia

data class Channel(
    val title: String?,
    val iconURL: String?,
    val data: String?,
    val visible: Boolean?
)
