package unnamed

/** An offer on a product of the favourites' cart (newlists CartViewModel keeps a list of them). */
class Offer
