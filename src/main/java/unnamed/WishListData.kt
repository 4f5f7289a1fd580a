package unnamed

/** What creating a wish list answers. */
typealias WishListData = AddListResponse
