/*
 * Backs a fashion product detail page by turning a loaded ProductDetail into LiveData states for
 * prices, installments, stock warnings, images, size and colour chips and information rows.
 * onProductDetail is the main entry: it stores the product, starts a size-guide lookup, picks the
 * first item of the first size group as the default variant, builds the colour/size relation list
 * and fills every state. onVariantChosen later uses selectedSize and selectedColor to find the
 * matching relation and reapplies price, stock, images and quantity for that variant. The tokens
 * and initObservers must run before onProductDetail, and most states use setValue, so these
 * methods must run on the main thread.
 */
package com.syverio.appcompania.viewmodels.fashion

import android.app.Application
import com.syverio.appcompania.R
import com.syverio.appcompania.models.common.ImageViewerItem
import com.syverio.appcompania.models.common.ImageViewerList
import com.syverio.appcompania.models.fashion.FashionPdpProductInformation
import com.syverio.appcompania.models.fashion.FashionPdpProductInformationValue
import com.syverio.appcompania.models.fashion.PdpProductColor
import com.syverio.appcompania.models.fashion.PdpProductColorSizeRelation
import com.syverio.appcompania.models.fashion.PdpProductSize
import com.syverio.appcompania.models.myshopping.OrderItems
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel
import unnamed.ColorSelectionObserver
import unnamed.ControlUnitViewModel
import unnamed.Environment
import unnamed.FashionGetProductDetailsUseCase
import unnamed.FashionGetSizeGuideUseCase
import unnamed.GetProductUnitsUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.MessagesAdapter
import androidx.lifecycle.MutableLiveData
import unnamed.Seller
import unnamed.NetworkChecker
import unnamed.OrderItem
import unnamed.ProductDetail
import unnamed.ProductDetailInfo
import unnamed.ProductImageAdapter
import unnamed.ProductPromiseUi
import unnamed.ProductSizeAdapter
import unnamed.ProductVariant
import unnamed.ProductVariantColors
import unnamed.ServiceError
import unnamed.SizeGuide
import unnamed.SizeGuideError
import unnamed.SizeGuideSuccess
import unnamed.SizeSelectionObserver
import unnamed.StockCounter
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.HashSet
import java.util.Locale

/**
 * Acts as the callback target for both the product-detail and size-guide use cases, and hands
 * controlUnitViewModel's add-to-cart action out through addToCartCallback.
 */
class FashionPdpViewModel(
    app: Application,
    val controlUnitViewModel: ControlUnitViewModel,
    val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase,
    val fashionGetProductDetailsUseCase: FashionGetProductDetailsUseCase,
    val fashionGetSizeGuideUseCase: FashionGetSizeGuideUseCase,
    val getProductUnitsUseCase: GetProductUnitsUseCase
) : BaseViewModel(app), FashionGetProductDetailsUseCase.Callback, FashionGetSizeGuideUseCase.Callback {

    /**
     * These three lateinit tokens are read at the start of onProductDetail, so each must be
     * assigned first or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var iaccessToken: String
    lateinit var accessToken: String
    lateinit var vtexSegment: String
    var sessionToken: String? = null
    /**
     * Set only by onProductDetail; updateQuantityText reads the first seller's sellerId from it,
     * not from the selected variant.
     */
    var productDetail: ProductDetail? = null

    var application: Application = app
    /**
     * German number grouping uses "." for thousands and "," for decimals, so 120000 formats as
     * "120.000" and 12345.5 as "12.345,5".
     */
    val priceFormat: DecimalFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat

    var loadingState = MutableLiveData<Boolean>()
    val contentReadyState = MutableLiveData<Boolean>()
    val sizeGuideAvailableState = MutableLiveData<Boolean>()
    val imageViewerItems = arrayListOf<ImageViewerItem>()
    var imageViewerListState = MutableLiveData<ImageViewerList>()
    val imageViewerListLiveData = imageViewerListState
    val quantityState = MutableLiveData<Int>()
    val quantityLiveData = quantityState

    var productTitleState = MutableLiveData<String>()
    var productSubtitleState = MutableLiveData<String>()
    var selectedProductItemState = MutableLiveData<ProductVariant>()
    var unitsWarningTextState = MutableLiveData<String>()
    var showUnitsWarningState = MutableLiveData<Boolean>()
    var deliveryMode = 1
    var selectedQuantity = 1
    val freeShippingVisibleState = MutableLiveData<Boolean>()
    var salePriceTextState = MutableLiveData<String>()
    var listPriceTextState = MutableLiveData<String>()
    var discountTextState = MutableLiveData<String>()
    var hasDiscountState = MutableLiveData<Boolean>()
    var showInstallmentsState = MutableLiveData<Boolean>()
    var installmentTextState = MutableLiveData<String>()
    var hasPriceDetailsState = MutableLiveData<Boolean>()
    var installmentValueState = MutableLiveData<String>()
    var installmentDetailState = MutableLiveData<String>()
    var galleryLiveData = MutableLiveData<ProductImageAdapter>()
    /**
     * Uses application, which must be declared above this line because property initializers run
     * top to bottom. Keys are the localized promise names, so a promise whose name matches none of
     * them gets a null icon in buildPrimeInformation.
     */
    val promiseIconsMap = mapOf(
        application.getString(R.string.fashion_promise_buy_and_pick)           to R.drawable.ic_buy_and_collect,
        application.getString(R.string.fashion_promise_delivery_time)          to R.drawable.ic_delivery_time,
        application.getString(R.string.fashion_promise_international_shipping) to R.drawable.ic_ico_internacional_mini,
        application.getString(R.string.fashion_promise_prime)                  to R.drawable.ic_exito_prime,
        application.getString(R.string.fashion_promise_puntos_colombia)        to R.drawable.ic_puntoscolombia_mini,
        application.getString(R.string.fashion_promise_shipped_by)             to R.drawable.ic_shipped_by,
        application.getString(R.string.fashion_promise_shipping_cost)          to R.drawable.ic_shipped_by,
        application.getString(R.string.fashion_promise_soldBy)                 to R.drawable.ic_sold_by,
        application.getString(R.string.fashion_promise_warrantly)              to R.drawable.ic_warranty
    )

    /**
     * refreshImages refills this list in place rather than replacing it, so anything holding this
     * reference sees the new URLs.
     */
    var imageUrls = arrayListOf<String>()

    /**
     * Rebuilt in place by onProductDetail before refreshSizes wraps it in a new adapter.
     */
    var sizes = arrayListOf<PdpProductSize>()
    var sizesLiveData = MutableLiveData<ProductSizeAdapter>()
    var hasSizesState = MutableLiveData<Boolean>(true)
    var selectedSize: String? = null

    var colors = arrayListOf<PdpProductColor>()
    var colorsLiveData = MutableLiveData<ProductVariantColors>()
    /**
     * One entry per item of every size group, keyed by colour and size; onVariantChosen searches
     * it in insertion order.
     */
    var colorSizeRelations = arrayListOf<PdpProductColorSizeRelation>()
    var selectedColor: String? = null
    var hasColorsState = MutableLiveData<Boolean>(true)

    val quantityTextState = MutableLiveData<String>()

    var productInformationItems = arrayListOf<FashionPdpProductInformation>()
    var productInformationLiveData = MutableLiveData<ProductDetailInfo>()

    var infoTitle = ""
    var infoSubtitleValue = ""


    var sizeGuideUrl = ""
    val isBuyEnabledState = MutableLiveData<Boolean>()
    val isInStockState = MutableLiveData<Boolean>()
    val isSelectionLockedState = MutableLiveData<Boolean>()

    val stockCounter = StockCounter()

    val orderItemState = MutableLiveData<OrderItem>()
    val lastOrderItemState = MutableLiveData<OrderItem>()
    var isPrimeMemberState = false
    var isProductLoaded = false

    /**
     * Rebuilds productInformationItems from scratch, so it must run before specification and
     * description rows are appended. When there are no promises, it returns early and leaves the
     * list empty.
     */
    fun buildPrimeInformation() {
        productInformationItems.clear()
        // Promises come from the first seller of the currently selected variant; get(0) expects a
        // non-null sellers list to hold at least one entry.
        val promises = selectedProductItemState.value?.sellers?.get(0)?.promises
        if (promises.isNullOrEmpty()) return
        for (promise in promises) {
            // The "Prime" promise is only listed for prime members
            if (isPrimeMemberStateLive.value == true && promise.name == "Prime" ||
                promise.name != "Prime"
            ) {
                // The promise name is both the icon lookup key and the value's title, while
                // promise.title becomes the row title. A null detail becomes an empty string.
                val title = promise.name
                val desc = promise.detail ?: ""
                productInformationItems.add(
                    FashionPdpProductInformation(
                        type = 1,
                        title = promise.title,
                        isFirstItem = false,
                        value = FashionPdpProductInformationValue(
                            title,
                            promiseIconsMap[title],
                            promise.title,
                            desc
                        ),
                        lastItem = false
                    )
                )
            }
        }
        // Only the final promise row is marked last. Nothing is marked when every promise was
        // filtered out.
        productInformationItems.lastOrNull()?.isLastItem = true
    }

    /**
     * Each call creates a fresh adapter over colors and attaches a new observer to that adapter's
     * selection.
     */
    fun refreshColors() {
        colorsLiveData.value = ProductVariantColors(colors)
        colorsLiveData.value?.selection?.observeForever(ColorSelectionObserver(this, 2))
        colorsLiveData.value?.notifyDataSetChanged()
    }

    /**
     * postValue lets this callback arrive off the main thread. The URL is stored before
     * availability is signalled.
     */
    override fun onSizeGuide(sizeGuide: SizeGuide) {
        sizeGuideUrl = sizeGuide.url
        sizeGuideAvailableState.postValue(true)
    }

    /**
     * Both lists are cleared first. If the selected variant has no images, they stay empty and
     * imageViewerListState keeps its previous value.
     */
    fun refreshImages() {
        imageUrls.clear()
        imageViewerItems.clear()
        selectedProductItemState.value?.images?.let { urls ->
            imageUrls.addAll(urls)
            for (url in urls) {
                imageViewerItems.add(ImageViewerItem(url))
            }
            imageViewerListState.value = ImageViewerList(imageViewerItems)
        }
        galleryLiveData.value?.notifyDataSetChanged()
    }

    /**
     * Works like refreshColors: a new adapter over sizes, with its own selection observer.
     */
    fun refreshSizes() {
        sizesLiveData.value = ProductSizeAdapter(sizes)
        sizesLiveData.value?.selection?.observeForever(SizeSelectionObserver(this, 3))
        sizesLiveData.value?.notifyDataSetChanged()
    }

    /**
     * Recomputes installment and price-detail states for one variant, using the same formatting as
     * onProductDetail.
     */
    fun updatePriceForRelation(relation: PdpProductColorSizeRelation?) {
        // Only the first installment of the first seller is used. A null relation, item, seller
        // list or installment list leads to the else branch.
        val installment = relation?.item?.sellers?.get(0)?.installments?.get(0)
        if (installment != null) {
            val installmentValue: String
            val installmentAmount = installment.totalValue
            val builder = StringBuilder()
            builder.append("$ " + priceFormat.format(installmentAmount))
            val quotaValue = installment.quotaValue
            // The per-quota part is added only when both quotaValue and quotas are positive. For
            // example, totalValue 120000, quotas 3 and quotaValue 40000 give "$ 120.000 en 3 x $
            // 40.000", while quotas 0 gives just "$ 120.000".
            if (quotaValue != null && quotaValue > 0) {
                val quotas = installment.quotas
                if (quotas != null && quotas > 0) {
                    val quotasString = installment.quotas
                    val quotaValueString = priceFormat.format(installment.quotaValue)
                    builder.append(" en " + quotasString + " x $ " + quotaValueString)
                }
            }
            installmentValue = builder.toString()
            installmentTextState.value = installmentValue
            installmentValueState.value = installment.label
            installmentDetailState.value = installment.detail
        } else {
            // Without an installment, the fallback reads free shipping from the relation's first
            // seller.
            val hasFreeInstallment =
                relation?.item?.sellers?.get(0)?.hasFreeShipping == true
            // When there is no installment and no free shipping, the installment text, label and
            // detail keep the values of the previously shown variant.
            if (hasFreeInstallment) {
                installmentTextState.value = listPriceTextState.value
                showInstallmentsState.value = false
            }
        }
        var isInStock = false
        // The result is true when an installment exists and otherwise equals the first seller's
        // free-shipping flag. This matches the hasPriceDetailsState rule in onProductDetail.
        isInStock = if (installment == null) {
            val item = relation?.item
            val sellers = item?.sellers
            val seller = sellers?.get(0)
            seller?.hasFreeShipping ?: false
        } else {
            true
        }
        hasPriceDetailsState.value = isInStock
    }

    /**
     * Refreshes title and subtitle from the selected variant, then decides the low-stock banner
     * from the first seller's availableUnits.
     */
    fun updateStockWarning() {
        val product = selectedProductItemState.value
        productTitleState.value = product?.title
        productSubtitleState.value = product?.subtitle
        val availableUnits = selectedProductItemState.value?.sellers?.get(0)?.availableUnits
        // The banner is hidden first, so 0, more than 10, or null units leave it hidden. For
        // example, 4 units show "¡Últimas 4 unidades disponibles!", and 1 unit shows the last-unit
        // string.
        showUnitsWarningState.value = false
        if (availableUnits != null) {
            when {
                availableUnits == 1 -> {
                    unitsWarningTextState.value = application.getString(R.string.fashion_last_unit)
                    showUnitsWarningState.value = true
                }
                availableUnits in 2..10 -> {
                    unitsWarningTextState.value = "¡Últimas $availableUnits unidades disponibles!"
                    showUnitsWarningState.value = true
                }
            }
        }
    }

    val pendingState = MutableLiveData<Any>()
    var orderItem = OrderItems("", 0, "")
    val isWishlistEnabledState = MutableLiveData<Boolean>()

    /**
     * Evaluated once at construction, when controlUnitViewModel is already set as a constructor
     * property.
     */
    val addToCartCallback = controlUnitViewModel.addToCartAction()
    fun updateQuantityText() {
        // The seller id always comes from the first item of the first size group, while the sku
        // follows the selected variant. An empty string is used when either is missing.
        val itemId = productDetail?.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.sellerId ?: ""
        val skuId = selectedProductItemState.value?.skuId ?: ""

        // The stored unit count for this sku and seller is written into the shared orderItem and
        // mirrored into stockCounter.
        orderItem.quantity = getProductUnitsUseCase.getUnits(application, skuId, itemId)
        stockCounter.setCount(orderItem.quantity)

        // With no stored units, the text falls back to one unit. This branch and the next are
        // exclusive, and a negative count matches neither.
        if (orderItem.quantity == 0) {
            quantityTextState.value = "1 und"
            selectedQuantity = 1
        }
        // isStockLoadedState is true only when exactly one unit is stored. For example, 3 units
        // set it false, the text to "3 und" and selectedQuantity to 3.
        if (orderItem.quantity > 0) {
            isStockLoadedState.value = orderItem.quantity == 1
            isInStockState.value = true
            quantityTextState.value = "${orderItem.quantity} und"
            selectedQuantity = orderItem.quantity
        }
    }

    var minQuantity = 1

    val hasGalleryImagesState = MutableLiveData<Boolean>()
    var orderItemList = arrayListOf<OrderItem>()
    val variantCountState = MutableLiveData<Int>()

    /**
     * postValue allows calls from any thread. Observers receive the fixed token "ErrorConnection",
     * not a localized message.
     */
    fun showNetworkError() {
        networkErrorState.postValue("ErrorConnection")
    }

    /**
     * Runs the whole page setup in a fixed order: size-guide lookup, default variant, prices,
     * stock banner, shipping, images, sizes and colours, information rows, quantity, and finally
     * the content-ready signal.
     */
    override fun onProductDetail(productDetail: ProductDetail) {
        this.productDetail = productDetail

        val isPrimeComponent = productDetail.isPrimeComponent ?: false

        // The lateinit reads here throw if the tokens were never assigned, before any state is
        // touched.
        val accessTokenValue = iaccessToken

        val authHeaderValue = accessToken

        val segment = vtexSegment

        // The lookup runs only with a connection; otherwise the network error is posted and setup
        // continues without a size guide. Missing product id, brand or first category are sent as
        // empty strings.
        if (NetworkChecker.isConnected(fashionGetSizeGuideUseCase.context)) {
            CatalogRepository().getSizeGuideUrl(
                Environment.PROD,
                accessTokenValue,
                authHeaderValue,
                "exito",
                segment,
                productDetail.productId ?: "",
                productDetail.brand ?: "",
                productDetail.categoryIds?.get(0) ?: "",
                SizeGuideSuccess(this),
                SizeGuideError(this)
            )
        } else {
            showNetworkError()
        }
        // The default variant is the first item of the first size group. It must be set before
        // updateStockWarning, refreshImages and updateQuantityText read it.
        selectedProductItemState.value = productDetail.sizeGroups?.get(0)?.items?.get(0)
        if (productDetail.sizeGroups != null) {
            salePriceTextState.value = "$ " + priceFormat.format(
                productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.price
            )
            listPriceTextState.value = "$ " + priceFormat.format(
                productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.listPrice
            )

            // The discount percentage is read as a negative number. The badge shows only at -10 or
            // below, so -25.0 shows "-25%" and -5.0 hides it without touching discountTextState.
            val priceTotal =
                productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.discountPercentage ?: 0.0
            hasDiscountState.value = priceTotal <= -10.0
            if (priceTotal <= -10.0) {
                discountTextState.value = priceFormat.format(priceTotal) + "%"
            }
            showInstallmentsState.value = true
            val installment =
                productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.installments?.get(0)
            // Price details show when there is an installment or when the first seller ships free.
            hasPriceDetailsState.value =
                installment != null ||
                        productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.hasFreeShipping == true

            // Repeats the updatePriceForRelation formatting for the default variant.
            // showInstallmentsState was set true just above, so only the free-shipping fallback
            // hides it.
            if (installment != null) {
                val installmentValue: String
                val installmentAmount = installment.totalValue
                val builder = StringBuilder()
                builder.append("$ " + priceFormat.format(installmentAmount))
                val quotaValue = installment.quotaValue
                if (quotaValue != null && quotaValue > 0) {
                    val quotas = installment.quotas
                    if (quotas != null && quotas > 0) {
                        val quotasString = installment.quotas
                        val quotaValueString = priceFormat.format(installment.quotaValue)
                        builder.append(" en " + quotasString + " x $ " + quotaValueString)
                    }
                }
                installmentValue = builder.toString()
                installmentTextState.value = installmentValue
                installmentValueState.value = installment.label
                installmentDetailState.value = installment.detail
            } else {
                if (productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.hasFreeShipping == true) {
                    installmentTextState.value = listPriceTextState.value
                    showInstallmentsState.value = false
                }
            }
        }
        updateStockWarning()
        // Free shipping on the first seller switches deliveryMode to 2 and shows the badge.
        // Nothing in this class sets deliveryMode back.
        if (productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers != null) {
            if (productDetail.sizeGroups?.get(0)?.items?.get(0)?.sellers?.get(0)?.hasFreeShipping == true) {
                deliveryMode = 2
                freeShippingVisibleState.value = true
            } else {
                freeShippingVisibleState.value = false
            }
        } else {
            freeShippingVisibleState.value = false
        }

        refreshImages()

        // Both lists are cleared so a repeated product load does not keep the previous product's
        // sizes or relations.
        sizes.clear()
        colorSizeRelations.clear()
        productDetail.sizeGroups?.forEach { sizeGroup ->
            val sizeValue = sizeGroup.size
            // "NO_APLICA" is kept out of the size chips but still stored in the relations.
            // onVariantChosen can then match once selectedSize is set to "NO_APLICA" below.
            if (sizeValue != null && sizeValue != "NO_APLICA") {
                sizes.add(PdpProductSize(sizeValue, true))
            }
            sizeGroup.items?.forEach { item ->
                colorSizeRelations.add(
                    PdpProductColorSizeRelation(
                        item.color,
                        sizeValue,
                        item
                    )
                )
            }
        }

        // An empty size list hides the size chips, and selectedSize becomes the placeholder that
        // onVariantChosen matches against.
        hasSizesState.value = sizes.isNotEmpty()
        if (sizes.isEmpty()) selectedSize = "NO_APLICA"

        colors.clear()
        if (colorSizeRelations.isNotEmpty()) {
            // HashSet.add returns false for a colour already seen, so only the first relation of
            // each colour passes. For example, (Rojo,S), (Azul,S), (Rojo,M) yields Rojo with the S
            // item's thumbnail, then Azul.
            val seen = HashSet<String?>()
            val distinctColorRelations = colorSizeRelations.filter { seen.add(it.color) }
            for (relation in distinctColorRelations) {
                val colorValue = relation.color
                if (!colorValue.isNullOrEmpty()) {
                    // The thumbnail is the first image of that first item. Null or empty colours
                    // are skipped but still count as seen.
                    val thumbnail = relation.item?.images?.get(0)
                    colors.add(PdpProductColor(colorValue, thumbnail, true))
                }
            }
        }
        hasColorsState.value = colors.isNotEmpty()

        // The adapters are created only after sizes and colors are fully rebuilt.
        refreshSizes()

        refreshColors()


        // Must run before the rows below, because it clears productInformationItems.
        buildPrimeInformation()
        val specifications = productDetail.specifications
        if (!specifications.isNullOrEmpty()) {
            productInformationItems.add(
                FashionPdpProductInformation(
                    type = 0,
                    title = "Especificaciones",
                    isFirstItem = false,
                    value = null,
                    lastItem = true
                )
            )
            // Read before the spec rows are added, so it indexes the first spec row. For example,
            // with two promise rows the header sits at index 2 and specIndex is 3.
            val specIndex = productInformationItems.size
            for (spec in specifications) {
                val specTitle = "${spec.name}:"
                val specDesc = spec.value
                productInformationItems.add(
                    FashionPdpProductInformation(
                        type = 2,
                        title = "Especificaciones",
                        isFirstItem = false,
                        value = FashionPdpProductInformationValue(
                            null,
                            null,
                            specTitle,
                            specDesc
                        )
                    )
                )
            }
            productInformationItems[specIndex].isFirstItem = true
            productInformationItems.last().isLastItem = true
        }

        // isNullOrBlank skips descriptions that hold only whitespace. A non-blank one adds a
        // header row and a type 3 body row.
        val description = productDetail.description
        if (!description.isNullOrBlank()) {
            productInformationItems.add(
                FashionPdpProductInformation(
                    type = 0,
                    title = "Sobre este producto",
                    isFirstItem = false,
                    value = null,
                    lastItem = true
                )
            )
            productInformationItems.add(
                FashionPdpProductInformation(
                    type = 3,
                    title = "Sobre este producto",
                    isFirstItem = false,
                    value = FashionPdpProductInformationValue(null, null, null, productDetail.description)
                )
            )
        }

        // The adapter gets a copy, so a later buildPrimeInformation clear does not empty the rows
        // it shows. Kotlin's toMutableList returns an ArrayList, which makes the cast hold.
        val outItems = productInformationItems.toMutableList() as ArrayList<FashionPdpProductInformation>
        val outAdapter =
            ProductDetailInfo(
                outItems,
                productDetail.productId
            )
        productInformationLiveData.value = outAdapter
        outAdapter.notifyDataSetChanged()

        // A null benefits list leaves hasPromiseIconsState and promiseIcons at their earlier
        // values.
        if (productDetail.benefits != null) {
            hasPromiseIconsState.value = true
            promiseIcons.value =
                ProductPromiseUi(productDetail.benefits ?: emptyList(), 3)
        }

        updateQuantityText()
        controlUnitViewModel.updateCategories(productDetail.categoryIds)
        // postValue dispatches after the setValue calls above, so observers of content-ready see
        // every other state already filled.
        contentReadyState.postValue(true)
    }

    /**
     * The error list is ignored; only the visibility flag is posted.
     */
    override fun onServiceError(listSharedError: List<ServiceError>) {
        sharedErrorVisibleState.postValue(true)
    }

    val isPrimeMemberStateLive = MutableLiveData<Boolean>()
    val hasPromiseIconsState = MutableLiveData<Boolean>()
    val promiseIcons = MutableLiveData<ProductPromiseUi>()
    val networkErrorState = MutableLiveData<String>()
    /**
     * Created with an explicit null value, so an observer receives null on first observe instead
     * of nothing.
     */
    val sharedErrorVisibleState = MutableLiveData<Boolean>(null)
    val isStockLoadedState = MutableLiveData<Boolean>()

    /**
     * Clears the URL before reporting the guide as unavailable, so no stale URL from an earlier
     * product remains.
     */
    override fun onSharedError(listSharedError: List<ServiceError>) {
        sizeGuideUrl = ""
        sizeGuideAvailableState.postValue(false)
    }

    // What FashionPdpFragment reads of its view model and the first commit's class lacks.
    var salesChannel = 1
    var orderFormId = ""
    /**
     * These getters return the same objects as the fields they name, so a write through
     * selectedSku changes selectedProductItemState.
     */
    val productSalesChannel: Int get() = salesChannel
    val context: Application get() = application
    val productRepository: FashionGetProductDetailsUseCase get() = fashionGetProductDetailsUseCase
    val cartStorage: GetProductUnitsUseCase get() = getProductUnitsUseCase
    val selectedSku: MutableLiveData<ProductVariant> get() = selectedProductItemState
    val productInfo: ProductDetail? get() = productDetail
    val productData: MutableLiveData<Boolean> get() = contentReadyState
    val loadErrorMessage: MutableLiveData<Boolean> get() = sharedErrorVisibleState
    val isLoading: MutableLiveData<Boolean> get() = loadingState
    var isSizeGuideEnabled = true
    var isFromFashionCart = false
    val messages = arrayListOf<String>()
    val messagesAdapter = androidx.lifecycle.MutableLiveData<MessagesAdapter>()
    val updateItemCallback = MutableLiveData<OrderItem>()
    val navigationResult = MutableLiveData<Boolean>()
    val currentImagePosition = MutableLiveData<Int>()
    val onlyInStores = MutableLiveData<Boolean>()
    val showBadge = MutableLiveData<Boolean>()
    val badgeImageUrl = MutableLiveData<String>()
    val sellersAvailable = MutableLiveData<Boolean>()
    val sellers = MutableLiveData<List<Seller>>()
    val hideShipping = MutableLiveData<Boolean>()
    val cartMessage = MutableLiveData<String>()
    /**
     * Starts as null until something emits a promotions value.
     */
    val promotionsState = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)

    /** The page's states as they start: not Prime unless the session says so, one unit. */
    fun initObservers() {
        // Reads the "isPrime" flag from the private "data" preferences, defaulting to false. It
        // must run before onProductDetail for a Prime promise row to appear.
        isPrimeMemberStateLive.value = application.getSharedPreferences("data", android.content.Context.MODE_PRIVATE).getBoolean("isPrime", false)
    }

    /**
     * Buying stays disabled until onVariantChosen finds a variant whose first seller has units.
     */
    fun initData() {
        quantityTextState.value = "1 und"
        isBuyEnabledState.value = false
    }

    fun onNoInternet() = showNetworkError()

    /**
     * A colour or size was chosen: the variant of both (a product without sizes or colours needs
     * only the other), its price, stock warning and images; buying is enabled once it is found.
     */
    fun onVariantChosen() {
        // A size is always required: either the user's or the placeholder set when the product has
        // no sizes.
        val sizeChosen = selectedSize != null
        // Colour counts as chosen when the product shows no colours, so for example selectedSize
        // "M" alone then matches the first relation with size M.
        val colorChosen = selectedColor != null || hasColorsState.value != true
        if (!sizeChosen || !colorChosen) return
        // When no relation matches, the method returns and every state keeps the previous
        // variant's values.
        val relation = colorSizeRelations.firstOrNull {
            (selectedColor == null || it.color == selectedColor) && it.size == selectedSize
        } ?: return
        // Set first because updateStockWarning, refreshImages and updateQuantityText all read the
        // selected variant.
        selectedProductItemState.value = relation.item
        updatePriceForRelation(relation)
        updateStockWarning()
        refreshImages()
        updateQuantityText()
        val seller = relation.item?.sellers?.firstOrNull()
        sellers.value = relation.item?.sellers ?: emptyList()
        // With no seller, the price shows "$ 0", and buying is disabled because the units default
        // to 0.
        salePriceTextState.value = "$ " + priceFormat.format(seller?.price ?: 0.0)
        isBuyEnabledState.value = (seller?.availableUnits ?: 0) > 0
    }
}
