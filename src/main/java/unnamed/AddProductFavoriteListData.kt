package unnamed

/** What adding products to the favourites list answers. */
typealias AddProductFavoriteListData = AddProductsResponse
