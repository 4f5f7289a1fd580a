/*
 * Mutable holder grouping SKU strings, string-Int pairs, an Int actualList and Product items.
 */
package com.syverio.appcompania.models.lists

import unnamed.Product

data class WishProductFlowLists(
    var skuList: List<String>,
    var pairListIdSku: List<Pair<String, Int>>,
    var actualList: Int,
    var productList: List<Product>
)
