package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.perf.FirebasePerformance
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import kotlinx.coroutines.channels.Channel
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel2
import unnamed.CartCommandManager
import unnamed.Environment
import unnamed.LocalOrderFormUseCase
import unnamed.ProductDetail
import unnamed.ProductItem
import unnamed.ProductSku
import unnamed.Seller
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import java.text.NumberFormat
import java.util.Locale

/**
 * The product page's state: the product of itemId as the catalog gives it (name, images, price,
 * sellers, tags, the high-demand and unit notices, the meat cuts), the item chosen (seller and
 * quantity in the cart) and the checks before adding it (quantity within the seller's stock,
 * the cart's sales channel).
 */
class MyShoppingPDPViewModel(
    app: Application,
    private val getLocalOrderFormUseCase: LocalOrderFormUseCase
) : BaseViewModel2(app) {

    val app = app
    var catalogRepository = CatalogRepository()

    // Session and product the fragment sets
    var iaccessToken: String = ""
    var accessToken: String = ""
    var addressId: String? = null
    var addressDescription: String? = null
    var orderFormId: String = ""
    var orderFormOwnerId: String? = null
    var itemId: String = ""
    var fromFood = false
    var isScreenActive = false

    // What the response handler fills
    var productResponse: ProductDetail? = null
    @get:JvmName("detail")
    @set:JvmName("detail")
    lateinit var productDetail: ProductDetail
    var productId: String = ""
    var isFromCache = false
    var selectedItem: PlpItem? = null
    val selectedItemLiveData = MutableLiveData<PlpItem>()
    val unitAvailable = MutableLiveData<Boolean>()
    val showInfo = MutableLiveData<Boolean>()
    val showLoading = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val showContent = MutableLiveData<Boolean>()
    val showDetails = MutableLiveData<Boolean>()
    val showShimmer = MutableLiveData<Boolean>()
    val messageText = MutableLiveData<String?>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val warningText = Channel<String?>(Channel.CONFLATED)
    val productTypesEvent = Channel<List<String>?>(Channel.CONFLATED)

    // What the page shows
    val productLoaded = MutableLiveData<Boolean>()
    val productImages = MutableLiveData<List<String>>()
    val similarProducts = MutableLiveData<List<PlpItem>>()
    val recommendations = MutableLiveData<List<PlpItem>>()
    val loading = MutableLiveData<Boolean>()
    val loginRequired = MutableLiveData<Boolean>()
    val guestLoginRequired = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()
    val networkError = MutableLiveData<Boolean>()
    val serviceError = MutableLiveData<List<ServiceError>>()
    val priceInfo = MutableLiveData<String>()
    val price = MutableLiveData<String?>()
    val discount = MutableLiveData<String?>()
    val promotions = MutableLiveData<List<String>>()
    val stockInfo = MutableLiveData<Int>()
    val alcoholWarning = MutableLiveData<Boolean>()
    val sellerInfo = MutableLiveData<List<Seller>>()
    val deliveryInfo = MutableLiveData<String?>()
    val cartQuantity = MutableLiveData<Int>()
    val salesChannelConflict = MutableLiveData<Boolean>()
    val shareLink = MutableLiveData<String?>()
    val addToCartResult = MutableLiveData<Int>()
    val highDemandNotice = MutableLiveData<Boolean>()
    val unitsInfo = MutableLiveData<String?>()
    val cutTypes = MutableLiveData<List<String>>()
    val selectedCutType = MutableLiveData<String?>()
    val weightOptions = MutableLiveData<List<String>>()
    val selectedWeight = MutableLiveData<String?>()
    val availability = MutableLiveData<Boolean>()
    val favoriteState = MutableLiveData<Boolean>()
    val ratingSummary = MutableLiveData<Double?>()
    val additionalOffers = MutableLiveData<Boolean>()
    val additionalIndications = MutableLiveData<List<String>>()
    val tags = MutableLiveData<List<String>>()
    val categories = MutableLiveData<List<String>?>()
    val descriptionInfo = MutableLiveData<String?>()
    val specifications = MutableLiveData<List<String>>()
    val nutritionInfo = MutableLiveData<String?>()
    val navigatingToCheckout = MutableLiveData<Boolean>(false)
    val reloadingCart = MutableLiveData<Boolean>(false)

    // Reviews: a draft is kept per item until it is sent
    val reviews = MutableLiveData<List<String>>()
    val reviewSaved = MutableLiveData<Boolean>()
    val reviewError = MutableLiveData<String?>()
    val reviewTitle = MutableLiveData<String>("")
    val reviewComment = MutableLiveData<String>("")
    val reviewRating = MutableLiveData<String>("")
    val hasReviewDraft = MutableLiveData<Boolean>(false)
    val reviewDraftStore = ReviewStore(app, "pdpReviewDrafts")
    val reviewDrafts = reviewDraftStore
    val submittedReviews = ReviewStore(app, "pdpSubmittedReviews")

    // Card image of the payment offer
    val hasCardImage = MutableLiveData<Boolean>(false)
    val showDefaultCardImage = MutableLiveData<Boolean>(false)
    var cardImageUrl: String = ""

    // Cart
    val cartCommandManager = CartCommandManager()
    val cartQuantityHelper = CartQuantityHelper
    val coverageHelper = CoverageHelper
    val referralsRepository: Any = SharedPreferenceUtils
    var cartItems: List<OrderItems>? = null
    var cartItemsCount = 0
    var canAddToCart: Boolean? = null
    var salesChannel = 1
    var preferredSalesChannel = 1
    var keepPreferredSalesChannel = false
    var isFirstAddition = false
    var lastQuantity = 0
    var quantityToAdd = 1
    var selectedSize: String? = null
    var selectedColor: String? = null
    private var skus: List<ProductSku> = emptyList()
    private var sellers: List<Seller> = emptyList()
    private var selection = OrderItems("", 0, "1")

    fun getProductDetail(): ProductDetail = productDetail

    /** The item chosen on the page: its id, seller and the quantity it has in the cart. */
    fun getSelectedItem(): OrderItems = selection

    /** Clears the product shown, so no stale data stays behind the shimmer. */
    fun resetProduct() {
        productResponse = null
        selectedItem = null
        sellers = emptyList()
        skus = emptyList()
        productLoaded.value = false
    }

    /**
     * Asks the catalog for the product of itemId with the session's tokens and the profile as the
     * profileData header. The response handler fills the selected item; the page's values are set
     * from the detail after it. A failure shows the service's message.
     */
    fun loadProduct() {
        loading.value = true
        val trace = FirebasePerformance.getInstance().newTrace("pdp")
        trace.start()
        val profile = SharedPreferenceUtils.getProfile(app)
        val sessionToken = SharedPreferenceUtils.getSessionTokens(app)?.sessionToken.orEmpty()
        val handler = PdpResponseHandler(this, trace)
        catalogRepository.getProductDetail(
            Environment.PROD, itemId, iaccessToken, accessToken, "exito", sessionToken,
            { detail, cached ->
                handler.invoke(detail, cached)
                showProduct(detail)
            },
            { errors ->
                PdpTraceStopHandler(trace, this).invoke(errors.mapNotNull { it.message })
                loading.postValue(false)
                serviceError.postValue(errors)
                errorMessage.postValue(errors.firstOrNull()?.message ?: "No pudimos cargar el producto")
            },
            profileData = profile?.let { "${it.id.orEmpty()}|${it.email.orEmpty()}" } ?: ""
        )
    }

    private fun showProduct(detail: ProductDetail) {
        productResponse = detail
        val first = detail.items?.firstOrNull()
        skus = first?.skus ?: emptyList()
        val seller = first?.skus?.firstOrNull()?.sellers?.firstOrNull()
        refreshOrderForm()
        val inCart = cartQuantityHelper.getQuantity(cartItems, itemId, seller?.sellerId ?: "1")
        selection = OrderItems(itemId, inCart, seller?.sellerId ?: "1")
        productImages.value = detail.images
        categories.value = detail.categories
        descriptionInfo.value = detail.description
        price.value = seller?.price?.let { formatPrice(it) }
        discount.value = seller?.let { s ->
            val list = s.listPrice ?: return@let null
            val now = s.price ?: return@let null
            if (list > now) "${Math.round((list - now) * 100 / list)}%" else null
        }
        priceInfo.value = price.value ?: ""
        stockInfo.value = seller?.availableQuantity ?: 0
        availability.value = (seller?.availableQuantity ?: 0) > 0
        canAddToCart = detail.highDemand?.not()
        highDemandNotice.value = detail.highDemand == true
        unitsInfo.value = detail.unitInfo
        cutTypes.value = detail.cutTypes ?: emptyList()
        alcoholWarning.value = detail.categories?.any { it.uppercase(Locale.ROOT).contains("LICORES") } == true
        ratingSummary.value = detail.rating
        cartQuantity.value = inCart
        updateSellers(first?.skus?.flatMap { it.sellers ?: emptyList() } ?: emptyList())
        additionalIndications.value = detail.additionalIndications ?: emptyList()
        tags.value = (detail.tags ?: emptyList()) + (seller?.tags ?: emptyList())
        loading.value = false
        productLoaded.value = true
    }

    /** The stored local order form's lines, its count and its sales channel. */
    fun refreshOrderForm() {
        val form = getLocalOrderFormUseCase.execute(app)
        cartItems = form?.items?.add
        cartItemsCount = form?.totalQuantityItems ?: 0
        preferredSalesChannel = form?.salesChannel ?: 1
    }

    /** A product of an international seller goes in sales channel 2; the rest in channel 1. */
    fun computeSalesChannel(): Int =
        if (sellers.firstOrNull { it.sellerId == selection.seller }?.sellerName?.contains("Internacional") == true) 2 else 1

    /** The options chosen for the item (meat cut and weight), or null when none. */
    fun getItemOptions(): List<String>? =
        listOfNotNull(selectedCutType.value, selectedWeight.value).ifEmpty { null }

    /** The tags shown under the product: the additional indications given. */
    fun loadTags(additionalIndications: List<String>) {
        tags.value = additionalIndications
    }

    fun matchesSelection(sku: ProductSku, itemId: String, size: String?, color: String?): Boolean =
        (sku.itemId.isEmpty() || sku.itemId == itemId || sku.id == itemId) &&
            (size == null || sku.size == size) && (color == null || sku.color == color)

    fun resetSellers() {
        sellers = emptyList()
    }

    fun updateSellers(references: List<Seller>) {
        sellers = references.distinctBy { it.sellerId }
        sellerInfo.value = sellers
    }

    /** The SKUs of the items given; the chosen seller stays when it still sells one of them. */
    fun updateSkus(items: List<ProductItem>) {
        skus = items.flatMap { it.skus }
        val all = skus.flatMap { it.sellers ?: emptyList() }
        if (all.none { it.sellerId == selection.seller }) {
            all.firstOrNull()?.let { selection.seller = it.sellerId }
        }
    }

    /** The seller chosen from the sellers list. */
    fun selectSeller(seller: Seller) {
        selection.seller = seller.sellerId
        refreshOrderForm()
        selection.quantity = cartQuantityHelper.getQuantity(cartItems, itemId, seller.sellerId)
        cartQuantity.value = selection.quantity
        price.value = seller.price?.let { formatPrice(it) }
        priceInfo.value = price.value ?: ""
        stockInfo.value = seller.availableQuantity ?: 0
    }

    /**
     * A quantity past the chosen seller's stock is refused with a message; otherwise onValid runs
     * and the quantity is kept as the last one asked for.
     */
    fun validateQuantity(quantity: Int, onValid: () -> Unit) {
        val stock = sellers.firstOrNull { it.sellerId == selection.seller }?.availableQuantity
        if (stock != null && quantity > stock) {
            errorMessage.value = "Solo hay $stock unidades disponibles"
            return
        }
        lastQuantity = quantity
        onValid()
        addToCartResult.value = quantity
    }

    /** The product has indications to choose (cut, packaging): the choice sheet opens. */
    fun showAdditionalOffers() {
        additionalOffers.value = true
    }

    private fun formatPrice(value: Double): String =
        "$" + NumberFormat.getIntegerInstance(Locale("es", "CO")).format(value)

    /** Review texts kept per item in the app's preferences. */
    class ReviewStore(private val context: Context, private val key: String) {
        fun find(itemId: String): String =
            SharedPreferenceUtils.getPreferences(context).getString("$key.$itemId", "") ?: ""

        fun save(itemId: String, text: String) {
            SharedPreferenceUtils.getPreferences(context).edit().putString("$key.$itemId", text).apply()
        }
    }

    /** The quantity of an item from a seller in the cart's lines. */
    object CartQuantityHelper {
        fun getQuantity(items: List<OrderItems>?, itemId: String, seller: String): Int =
            items?.firstOrNull { it.id == itemId && it.seller == seller }?.quantity ?: 0
    }

    /** Whether the stored local order form covers the delivery address. */
    object CoverageHelper {
        fun hasCoverage(context: Context): Boolean =
            unnamed.OrderFormRepository().getLocalOrderForm(context)?.hasCoverage ?: true
    }
}
