package unnamed

/** A discount of a scanned product, as the price checker logs it. */
data class ProductDiscount(
    val brand: String = "",
    val discount: String = "",
    val category: String = "",
    val category2: String = ""
)
