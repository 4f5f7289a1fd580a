package unnamed

/** The product page's count of the selected variant: units in the cart, the last command and quantity. */
class StockCounter {
    var command: FashionPdpCommand? = null
    var count = 0
        private set
    var quantity = 0
        private set

    fun setCount(count: Int) {
        this.count = count
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
    }
}
