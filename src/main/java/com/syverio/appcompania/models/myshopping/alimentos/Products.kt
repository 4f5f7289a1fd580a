package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

/**
 * The products a carousel shows, as a PLP redirect: type (e.g. "collection", "category") and the
 * value it searches by. Defaults let Firestore build it.
 */
data class Products(
    val type: String = "",
    val value: String = ""
) : Serializable
