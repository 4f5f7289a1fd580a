package unnamed

/** One of the customer's last orders as the food home lists them. */
data class LastOrder(val orderId: String = "")
