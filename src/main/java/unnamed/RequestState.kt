package unnamed

/** Where a cart request of the favourites stands (newlists CartViewModel holds one, or none). */
class RequestState
