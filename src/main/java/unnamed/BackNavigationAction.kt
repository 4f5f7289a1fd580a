package unnamed

/** Back to the delivery-method menu's previous screen (or the menu closes from its first one). */
class BackNavigationAction(private val menu: MyShoppingDeliveryMethodsBottomMenu) : () -> Unit {
    override fun invoke() = menu.navigateBack()
}
