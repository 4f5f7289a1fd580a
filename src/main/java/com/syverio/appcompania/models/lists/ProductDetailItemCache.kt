/*
 * Pairs a Product with a time value in one immutable record.
 */
package com.syverio.appcompania.models.lists

import unnamed.Product

data class ProductDetailItemCache(
    val product: Product,
    val time: Long
)
