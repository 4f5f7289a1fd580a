/*
 * Carries an event code, a product, a first flag, a list number and a quantity that defaults to
 * one.
 */
package com.syverio.appcompania.models.lists

import unnamed.Product

data class UpdateMyListProduct(
    val event: Int,
    val product: Product,
    val isFirst: Boolean,
    val listNumber: Int,
    var amount: Int = 1
)
