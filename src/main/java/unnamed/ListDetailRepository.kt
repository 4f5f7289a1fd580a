package unnamed

import android.content.Context
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.syverio.appcompania.models.lists.UpdateMyListProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import repository.catalog.CatalogRepository

/**
 * The products of a shopping list for its screen: a list's products from the catalog's wish-list
 * service (GetListUseCase, CatalogRepository.getWishListProducts), or, for the last order, the
 * products kept on the device brought up to date with the catalog's detail
 * (CatalogRepository.getProductsDetail). Each product reaches the screen as an update: event 0
 * adds a row, 1 refreshes it, 2 removes it.
 */
class ListDetailRepository(
    private val context: Context,
    private val getListUseCase: GetListUseCase,
    catalogRepository: CatalogRepository
) {

    /** What the screen is told. */
    interface Listener {
        fun onProductUpdated(updateData: UpdateMyListProduct)
        fun onProductsLoaded()
        fun onRequestResult(isSuccess: Boolean)
        fun onEmptyResult(isLastShopping: Boolean)
    }

    /** Whether the last load has answered. */
    var isLoadFinished = false

    /** The catalog that gives the products' current detail when the saved ones are brought up to date. */
    var lastDp: CatalogRepository? = catalogRepository
    private var detailProvider: CatalogRepository = catalogRepository

    /** Which refresh of the saved products this is (UpdateMyListProduct.listNumber). */
    var refreshProductsBatch = 0

    private val regenerated = MutableSharedFlow<UpdateMyListProduct>(extraBufferCapacity = 64)

    /** The products of list [listId], a page of up to [PAGE_SIZE], each as an added row. */
    fun getListDetailWebService(scope: CoroutineScope, listId: String, listener: Listener) {
        getListUseCase.execute(context, listId, PAGE_SIZE, 1, { page ->
            scope.launch(Dispatchers.Main) {
                page.products.forEachIndexed { index, product ->
                    listener.onProductUpdated(UpdateMyListProduct(0, product, index == 0, 1))
                }
                isLoadFinished = true
                listener.onProductsLoaded()
                listener.onRequestResult(true)
            }
        }, {
            scope.launch(Dispatchers.Main) {
                isLoadFinished = true
                listener.onRequestResult(false)
            }
        })
    }

    /** Hands the screen the products that a refresh of the saved ones brings. */
    suspend fun collectRegeneratedProducts(listener: Listener) {
        regenerated.collect { listener.onProductUpdated(it) }
    }

    fun registerListener(provider: CatalogRepository) {
        detailProvider = provider
    }

    /**
     * The saved products ([saved], the last order) as rows, then their current price from
     * the catalog.
     */
    fun regenerate(scope: CoroutineScope, saved: List<ProductDetailLists>, listener: Listener) {
        val batch = refreshProductsBatch
        if (saved.isEmpty()) {
            listener.onProductsLoaded()
            listener.onRequestResult(true)
            return
        }
        saved.forEachIndexed { index, row ->
            listener.onProductUpdated(UpdateMyListProduct(0, productOf(row), index == 0, batch, row.amount))
        }
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val segment = SharedPreferenceUtils.getSessionTokens(context)?.vtexSegment.orEmpty()
        if (tokens == null) {
            listener.onRequestResult(false)
            return
        }
        detailProvider.getProductsDetail(Environment.PROD, saved.map { it.itemId }, tokens.iaccessToken, tokens.accessToken, "exito", segment, { current ->
            scope.launch(Dispatchers.Main) {
                saved.forEach { row ->
                    val now = current.firstOrNull { it.id == row.itemId || it.itemId == row.itemId } ?: return@forEach
                    val update = productOf(row).apply {
                        price = (now.offerPrice ?: now.value)?.toLong()?.toString() ?: price
                        now.image?.let { thumbnailImageUrl = it }
                    }
                    regenerated.emit(UpdateMyListProduct(1, update, false, batch, row.amount))
                }
                isLoadFinished = true
                listener.onProductsLoaded()
                listener.onRequestResult(true)
            }
        }, {
            scope.launch(Dispatchers.Main) {
                isLoadFinished = true
                listener.onRequestResult(false)
            }
        })
    }

    /** A saved row as the catalog product it came from. */
    private fun productOf(row: ProductDetailLists) = Product(id = row.itemId, name = row.productTitle).apply {
        itemId = row.itemId
        productName = row.productTitle
        sellerId = row.sellerId
        seller = row.sellerId
        price = row.price
        discountPercent = row.discountPercent
        allowAddCart = row.allowAddCart
        isAvailable = row.allowAddCart
        thumbnailImageUrl = row.imageUrl
        itemMeasurementUnit = row.measurementUnit
        unitMultiplier = row.unitMultiplier
        categories = row.categories
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
