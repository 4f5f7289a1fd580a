package unnamed

/** What an update of a wish list answers. */
typealias UpdateWishListData = UpdateListResponse
