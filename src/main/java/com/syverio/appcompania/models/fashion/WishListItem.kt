package com.syverio.appcompania.models.fashion

/**
 * wishListId defaults to null, so an item can be built without one.
 */
data class WishListItem(var wishListId: Int? = null, var productId: Int, var sku: Int, var name : String)
