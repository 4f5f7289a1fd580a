package com.syverio.appcompania.models.newmydiscount

/**
 * Every field is nullable, so a null visible is neither true nor false.
 */
data class SeeMoreCell(
    val visible: Boolean?,
    val title: String?,
    val logoURL: String?,
    val color: String?
)
