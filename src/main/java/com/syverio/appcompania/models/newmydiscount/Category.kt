/*
 * Holds an id, name and logo URL, all nullable and not Serializable.
 */
package com.syverio.appcompania.models.newmydiscount

data class Category(
    val id: String?,
    val name: String?,
    val logoURL: String?
)
