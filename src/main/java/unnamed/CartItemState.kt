package unnamed

/** What became of a product sent to the cart; the sheet that would set it is not in the first commit. */
sealed class CartItemState
