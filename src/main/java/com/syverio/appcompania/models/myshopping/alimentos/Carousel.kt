/*
 * Base carousel with a visibility flag, a title and optional Products.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import java.io.Serializable

open class Carousel (
    open var visible: Boolean = false,
    open var title: String? = "",
    var products: Products?
) : Serializable
