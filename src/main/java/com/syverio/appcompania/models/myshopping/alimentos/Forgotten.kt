/*
 * Holds an active flag and a nullable list of product strings that defaults to empty.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

data class Forgotten (
    val active: Boolean = false,
    val products: List<String>? = emptyList()
) : Serializable
