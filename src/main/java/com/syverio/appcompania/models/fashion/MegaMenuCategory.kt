/*
 * Read-only menu category: only id is required, every other field defaults to null or false, and
 * equality compares all fields.
 */
package com.syverio.appcompania.models.fashion

data class MegaMenuCategory(
    val id: Int,
    val name: String? = null,
    val href: String? = null,
    val slug: String? = null,
    val icon: String? = null,
    val parent: Int? = null,
    val styles: String? = null,
    val showIconLeft: Boolean = false,
    val display: Boolean? = null,
    val __typename: String? = null,
    val urlMobileImage: String? = null
)
