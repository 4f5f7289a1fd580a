/*
 * One highlight entry, hidden by default, with an optional Redirect attached.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

data class Highlight(
    val visible: Boolean = false,
    val redirect: Redirect? = null,
    val name: String = "",
    val image: String = ""
) : Serializable
