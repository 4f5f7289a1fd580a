package unnamed

/** What adding products to a wish list answers. */
typealias ProductsWishListData = AddProductsResponse
