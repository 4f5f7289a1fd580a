package unnamed

import com.google.firebase.perf.metrics.Trace
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel

/**
 * The details of the products added (sku) are kept in the sheet's product cache; or, for the
 * fashion product page, its product's detail goes to the page and its trace is stopped.
 */
class ProductDetailSuccessCallback private constructor(
    private val sku: List<String>,
    private val viewModel: MyShoppingMyListsBottomMenuViewModel?,
    private val trace: Trace?,
    private val pdpModel: FashionGetProductDetailsUseCase.Callback?
) : (List<Product>) -> Unit, (ProductDetail, Boolean) -> Unit {

    constructor(sku: List<String>, viewModel: MyShoppingMyListsBottomMenuViewModel) : this(sku, viewModel, null, null)

    constructor(trace: Trace, model: FashionPdpViewModel) : this(emptyList(), null, trace, model)

    override fun invoke(products: List<Product>) {
        viewModel?.productDetailCache?.put(products.filter { it.id in sku || sku.isEmpty() })
    }

    override fun invoke(productDetail: ProductDetail, imageAvailable: Boolean) {
        trace?.stop()
        pdpModel?.onProductDetail(productDetail)
    }
}
