package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel

/** The details of the products added (sku) are kept in the sheet's product cache. */
class ProductDetailSuccessCallback(
    private val sku: List<String>,
    private val viewModel: MyShoppingMyListsBottomMenuViewModel
) : (List<Product>) -> Unit {
    override fun invoke(products: List<Product>) {
        viewModel.productDetailCache.put(products.filter { it.id in sku || sku.isEmpty() })
    }
}
