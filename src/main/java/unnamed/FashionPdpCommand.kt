package unnamed

/**
 * What the fashion product page is asked to do. FashionPdpFragment.handleCommand dispatches on the
 * ordinal: 0 buy now, 2 add to the cart, 4 one more, 5 one less, 7 the quantity picker.
 */
enum class FashionPdpCommand {
    BUY_NOW,
    SHARE,
    ADD_TO_CART,
    SIZE_GUIDE,
    FOOD_PLUS,
    FOOD_MINUS,
    FAVORITE,
    QUANTITY_PICKER
}
