package unnamed

/** The delivery-methods menu under the name the product list gives it. */
typealias DeliveryMenuFragment = MyShoppingDeliveryMethodsBottomMenu
