/*
 * A kotlinx-serializable record of a product id, sku and name; wishListId defaults to null, so
 * decoded input may omit it.
 */
package com.syverio.appcompania.models.fashion

import kotlinx.serialization.Serializable

@Serializable
data class WishListItem(var wishListId: Int? = null, var productId: Int, var sku: Int, var name : String)
