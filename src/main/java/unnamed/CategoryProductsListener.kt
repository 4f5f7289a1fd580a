package unnamed

/** What a products search by barcode answers: the page of products found, or a failure. */
interface CategoryProductsListener {
    fun onSuccess(data: CategoryProducts)
    fun onError()
}
