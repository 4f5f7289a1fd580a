/*
 * Holds a hall's visibility flag, an optional Redirect, and name and image strings that default to
 * empty.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

data class Hall (
    val visible: Boolean = false,
    val redirect: Redirect? = null,
    val name: String = "",
    val image: String = "",
):Serializable
