/*
 * Only visible is non-null; position and showCategories may be absent as null.
 */
package com.syverio.appcompania.models.newmydiscount

data class Department(
    val visible: Boolean,
    val id: String?,
    val name: String?,
    val logoURL: String?,
    val position: Long?,
    val showCategories: Boolean?
)
