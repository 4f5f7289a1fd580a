/*
 * Redirect target given as type and value; only nameToShow can change after construction.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

data class Redirect(
    val type: String = "",
    val value: String = "",
    var nameToShow: String = "",
    val isTextil : Boolean = false
): Serializable
