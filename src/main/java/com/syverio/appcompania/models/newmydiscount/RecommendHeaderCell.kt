/*
 * Three nullable, non-defaulted fields: a visibility flag, a text-hidden flag and the text;
 * implements java.io.Serializable.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable

data class RecommendHeaderCell(
    val visible: Boolean?,
    val textIsHidden: Boolean?,
    val text: String?,
) : Serializable
