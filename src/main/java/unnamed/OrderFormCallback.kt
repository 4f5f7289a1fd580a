package unnamed

/** The (empty) client data an order form association is stored with. */
class OrderFormCallback
