/*
 * Serializable cell data; every field is nullable, so callers must null-check.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable

data class SeeMoreCell(
    val visible: Boolean?,
    val title: String?,
    val logoURL: String?,
    val color: String?
) : Serializable
