/*
 * Pairs a list product with a nullable creation time that defaults to 0.
 */
package com.syverio.appcompania.models.lists

data class ProductCheckedLists(
    var productList: ProductDetailLists,
    var createdTime:Long? = 0
)
