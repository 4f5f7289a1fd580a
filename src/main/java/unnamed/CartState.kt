package unnamed

/** Where a screen's cart request stands. */
enum class CartState {
    INITIAL, LOADING, LOADED, ERROR
}
