package unnamed

/** An order item (item id, quantity, seller) under the name the product list gives it. */
typealias CartOrderItem = OrderItem
