/*
 * A plain message record with title, description, position and visibility, without serialization
 * annotations.
 */
package com.syverio.appcompania.models.myshopping

data class ContingencyMessage(
    val title: String,
    val position: Int,
    val description: String,
    val visible: Boolean
)
