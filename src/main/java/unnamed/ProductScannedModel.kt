package unnamed

/** The product the price checker scanned last: its PLU, name, price and discounts. */
data class ProductScannedModel(
    val id: Int,
    val name: String,
    val price: Double,
    val discounts: List<ProductDiscount>? = null
)
