/*
 * Backs the food section of the shopping home: it turns a Firestore store-front document into
 * LiveData blocks, filters highlights into an adapter, and starts two product loads. The offers
 * carousel configures the shared SearchRepository with link and map path pieces, then launches its
 * fetch. The frequent-products carousel calls the catalog repository's cached wish list, and its
 * callbacks come back into this same instance through onProductsLoaded and onProductsError, which
 * fill plpItems and set productsLoaded. The lateinit carousels and highlightAdapter must be
 * assigned before direct reads; the block functions and highlightsAdapterOrNull guard against
 * unset values. onStoreFront writes the stored loaded flag that CartValidator later reads.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.util.Log
import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.alimentos.Forgotten
import com.syverio.appcompania.models.myshopping.alimentos.Hall
import unnamed.ProductListHolder

import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.MyShoppingPlpRedirect
import com.syverio.appcompania.models.myshopping.alimentos.Carousel
import com.syverio.appcompania.models.myshopping.alimentos.Highlight
import com.syverio.appcompania.models.myshopping.alimentos.HomeAlimentosFirebaseObject
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.perf.FirebasePerformance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import repository.profile.ProfileRepository
import repository.search.SearchRepository

import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CollectionUtils
import unnamed.Environment
import unnamed.GetExcludedProductsUseCase
import unnamed.GetFrequentProductsUseCase
import unnamed.GetLocalDateTimeUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.HighlightAdapter
import unnamed.LastOrder
import androidx.lifecycle.MutableLiveData
import unnamed.OrderDetail
import unnamed.Product
import unnamed.ServiceError
import unnamed.SetSelectedFrequentProductsUseCase
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.startTrace

/**
 * Implements FrequentProductsListener so that the wish-list callbacks in loadFrequentProducts can
 * hand their results back to this instance.
 */
class MyShoppingAlimentosViewModel(
    app: Application,
    private val searchRepository: SearchRepository,
    private val getLocalDateTimeUseCase: GetLocalDateTimeUseCase,
    private val getFrequentProductsUseCase: GetFrequentProductsUseCase,
    private val setSelectedFrequentProductsUseCase: SetSelectedFrequentProductsUseCase,
    private val firebaseFirestore: FirebaseFirestore,
    private val profileRepository: ProfileRepository,
    private val getExcludedProductsUseCase: GetExcludedProductsUseCase,
    private val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase
) : BaseViewModel(app), GetFrequentProductsUseCase.FrequentProductsListener {

    private val sharedPreferenceUtils = SharedPreferenceUtils
    /**
     * Must be assigned before updateHighlights runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var highlightAdapter: HighlightAdapter
    /**
     * Set only by loadOffersCarousel when it gets a non-null carousel; productsCarouselBlock
     * checks whether it is initialized before reading.
     */
    lateinit var carouselOffers: Carousel
    var bannerItem: MutableLiveData<BannerItem?> = MutableLiveData<BannerItem?>()
    private val bannerEvent = MutableLiveData<Any>()
    val hasLoaded = MutableLiveData(false)
    // Whether the food home has loaded once, kept in the stored preferences under hasLoadedKey.
    val preferencesManager = StorageDataHelper(app)
    val hasLoadedKey = "alimentosHasLoaded"
    private val application: Application = app
    /**
     * Set only by loadFrequentProducts with a non-null carousel, even when that carousel is
     * invisible; frequentProductsBlock guards reads.
     */
    lateinit var carouselFrecuentes: Carousel

    var banners: MutableLiveData<ArrayList<BannerItem>> = MutableLiveData()
    private val errorState: MutableLiveData<Boolean> = MutableLiveData()
    var isRefreshing: MutableLiveData<Boolean> = MutableLiveData()
    private val loadingState = MutableLiveData<Any>()

    var pendingOrder: OrderDetail? = null
    private val showHighlights = MutableLiveData<Boolean>()
    private val showCategories = MutableLiveData<Boolean>()
    private val showOffers = MutableLiveData<Boolean>()

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings; the scope runs
     * on the main dispatcher.
     */
    private var coroutineDispatcher: Job = SupervisorJob()
    private val viewModelScope = CoroutineScope(coroutineDispatcher + Dispatchers.Main)

    private var pageIndex: Int = 1
    val productsLoaded = MutableLiveData<Boolean>()

    /**
     * Starts as an empty list, so the "plpItems.getValue()?.isEmpty() == true" checks hold until
     * the first non-empty load.
     */
    val plpItems = MutableLiveData<ArrayList<PlpItem>>(ArrayList())
    /**
     * Working buffer that onProductsLoaded clears and refills on every non-empty load before
     * publishing a deduplicated copy.
     */
    val pendingPlpItems = ArrayList<PlpItem>()
    val emptyState = MutableLiveData<Boolean>()
    /**
     * Refers to the same LiveData object as emptyState, not a copy.
     */
    val emptyStateAlias = emptyState
    private val cachedItems = ArrayList<Any>()

    val isLoadingCarousel: MutableLiveData<Boolean> = MutableLiveData()
    val showHighlightCarousel: MutableLiveData<Boolean> = MutableLiveData()

    lateinit var listLastOrder: List<LastOrder>
    var lastQuery: String? = null
    var lastCategory: String? = null
    private val lastOrdersLiveData = MutableLiveData<List<LastOrder>>()
    var noContent = false


    /**
     * Keeps a highlight only if it is visible, has a non-blank redirect value and type, and has a
     * non-blank image, then shows at most the first four survivors.
     */
    fun updateHighlights(highlights: ArrayList<Highlight>) {
        val validHighlight = ArrayList<Highlight>()
        highlights.forEach {
            if (it.visible) {
                if (!it.redirect?.value.isNullOrBlank() &&
                    !it.redirect?.type.isNullOrBlank()
                ) {
                    if (it.image.isNotBlank()) {
                        validHighlight.add(it)
                    }
                }
            }
        }
        // For example, with 6 valid highlights the adapter gets indexes 0 to 3; with 0 it gets an
        // empty list and the carousel is hidden.
        val numVisibleItems = validHighlight.size.coerceAtMost(4)
        highlightAdapter.items = validHighlight.subList(0, numVisibleItems)
        if (highlightAdapter.items.isEmpty()) {
            showHighlightCarousel.setValue(false)
        } else {
            showHighlightCarousel.setValue(true)
        }
        // The items list was replaced wholesale, so the whole adapter is redrawn.
        highlightAdapter.notifyDataSetChanged()
    }

    /**
     * A null carousel does nothing. Otherwise it gets a default title if blank and is stored. The
     * wish-list request starts only when the carousel is visible and a user document is stored.
     */
    fun loadFrequentProducts(carousel: Carousel?) {
        carousel?.let {
            if (it.title.isNullOrBlank())
                it.title = "Productos para ti"

            carouselFrecuentes = it

            if (it.visible) {
                if (sharedPreferenceUtils.getUserDocument(application) != null) {
                    val useCase = getFrequentProductsUseCase
                    val listener: GetFrequentProductsUseCase.FrequentProductsListener = this
                    // The request itself reads the document, delivery method and tokens through
                    // the use case's own context and preference helper.
                    val document = useCase.sharedPreferenceUtils.getUserDocument(useCase.context)
                    // Citizenship ID documents are sent as "2", any other document type as "3"
                    val documentTypeCode = if (document?.documentType == "C.C") "2" else "3"
                    val deliveryMethod = useCase.sharedPreferenceUtils.getDeliveryMethod(useCase.context)
                    val tokens = useCase.sharedPreferenceUtils.getAppTokens(useCase.context, 1)
                    val iaccessToken = tokens?.iaccessToken
                    val accessToken = tokens?.accessToken
                    val sessionToken = useCase.sharedPreferenceUtils.getSessionTokens(useCase.context)?.token

                    // The performance trace is started here and stopped in both the success and
                    // the error callbacks, so it covers the whole request.
                    val performanceInstance = FirebasePerformance.getInstance()
                    val trace = performanceInstance.newTrace("smartWishListCached")
                    startTrace(trace)

                    // The cache is configured before the cached wish-list call so that the call
                    // can use it.
                    useCase.catalogRepository.setupCache(CacheConfig(useCase.context))

                    // Pickup orders use the store's city, home delivery the address' city
                    val city = when (deliveryMethod?.type) {
                        "PE" -> deliveryMethod?.store?.city ?: ""
                        "DO" -> deliveryMethod?.address?.city ?: ""
                        else -> ""
                    }

                    // Missing document, store, token or city values are sent as empty strings
                    // rather than blocking the call.
                    useCase.catalogRepository.smartWishListCached(
                        Environment.PROD,
                        document?.documentNumber ?: "",
                        documentTypeCode,
                        deliveryMethod?.store?.dependencyCode ?: "",
                        "E",
                        city,
                        iaccessToken ?: "",
                        accessToken ?: "",
                        sessionToken ?: "",
                        "exito",
                        { products ->
                            trace.stop()
                            // Each returned value becomes a Product whose id and itemId are both
                            // that value. The list is passed as an ArrayList, which matches the
                            // cast done in onProductsLoaded.
                            listener.onProductsLoaded(ArrayList(products.map { id -> Product(id = id).apply { itemId = id } }))
                        },
                        { errors ->
                            trace.stop()
                            listener.onProductsError(errors)
                        }
                    )
                }
            }
        }
    }

    /**
     * For a visible carousel, maps the products' redirect type to search filters, builds the link
     * and map strings, stores them in preferences and starts the repository fetch. A visible
     * carousel must have non-null products, or the "!!" throws NullPointerException.
     */
    fun loadOffersCarousel(carousel: Carousel?) {
        carousel?.let {
            if (it.title.isNullOrBlank())
                it.title = "Ofertas para ti"

            carouselOffers = it

            if (it.visible) {
                var category: String? = null
                var subCategory: String? = null
                var department: String? = null
                var brand: String? = null
                var collection: String? = null

                // The type is lowercased, so "Category" and "CATEGORY" both hit the first branch;
                // the string constants are already lowercase.
                when (carouselOffers.products!!.type.lowercase()) {
                    "category".lowercase() -> {
                        category = carouselOffers.products!!.value
                    }
                    "categories".lowercase() -> {
                        // A "categories" value is parsed by MyShoppingPlpRedirect.fromString into
                        // up to three levels: department, category and subCategory.
                        val redirect = MyShoppingPlpRedirect.fromString(carouselOffers.products?.value ?: "")

                        department = redirect.department
                        category = redirect.category
                        subCategory = redirect.subCategory
                    }
                    "brand".lowercase() -> {
                        brand = carouselOffers.products?.value
                    }
                    "collection".lowercase() -> {
                        collection = carouselOffers.products?.value
                    }
                    else -> {
                        // For an unsupported type every filter stays null, so link and map end up
                        // empty and the search still runs.
                        Log.i(
                            "TAG",
                            "Redirection type not supported '${carouselOffers.products!!.type}'"
                        )
                    }
                }

                // The paging window is reset to the start before each new search, because the
                // repository object is shared.
                searchRepository.fromIndex = 0
                searchRepository.toIndex = 19
                searchRepository.pageNumber = 0

                val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
                val sessionTokens = SharedPreferenceUtils.getSessionTokens(application)
                // Stored app tokens and session tokens are required here; if either is missing,
                // the "!!" throws NullPointerException.
                searchRepository.iaccessToken = tokens!!.iaccessToken
                searchRepository.accessToken = tokens.accessToken
                searchRepository.sessionToken = sessionTokens!!.token

                // Throws NullPointerException when no user profile is stored.
                SharedPreferenceUtils.getUserProfile(application)!!
                searchRepository.profileId = null

                // The link and the map are built in step in the order department, category,
                // subCategory, brand, collection. For department "mercado" and category "frutas",
                // link is "mercado/frutas/" and map is "category-1,category-2,", with the trailing
                // separators kept.
                val linkBuilder = StringBuilder()
                val mapBuilder = StringBuilder()

                if (!department.isNullOrEmpty()) {
                    linkBuilder.append("${department}/")
                    mapBuilder.append("category-1,")
                }

                if (!category.isNullOrEmpty()) {
                    linkBuilder.append("${category}/")
                    mapBuilder.append("category-2,")
                }

                if (!subCategory.isNullOrEmpty()) {
                    linkBuilder.append("${subCategory}/")
                    mapBuilder.append("category-3,")
                }

                if (!brand.isNullOrEmpty()) {
                    linkBuilder.append("${brand}/")
                    mapBuilder.append("brand,")
                }

                if (!collection.isNullOrEmpty()) {
                    linkBuilder.append("${collection}/")
                    mapBuilder.append("productClusterIds,")
                }

                Log.d("PLP Fahsion Args", "linkBuilder = ${linkBuilder}")
                searchRepository.link =  linkBuilder.toString()

                searchRepository.map = mapBuilder.toString()

                val searchParams = mapOf(
                    Pair("link", linkBuilder.toString()),
                    Pair("map",  mapBuilder.toString())
                )

                // Both keys are written so that later screens can read back the same search. The
                // map lookups cannot return null here, so toString yields the built strings.
                sharedPreferenceUtils.getPreferences(application).edit()
                    .putString("linkSearchProduct", searchParams["link"].toString()).apply()

                sharedPreferenceUtils.getPreferences(application).edit()
                    .putString("mapSearchProduct", searchParams["map"].toString()).apply()

                // The try only covers starting the coroutine. Exceptions thrown while
                // fetchProducts runs belong to the repository scope's handling, not to this catch.
                try {
                    searchRepository.scope.launch {
                        searchRepository.fetchProducts()
                    }
                } catch (e: Exception) {
                    searchRepository.isLoading.setValue(false)
                }

            }
        }
    }

    /**
     * Sets emptyState to true and noContent to true only when no highlight and no hall is visible;
     * it never sets them back to false. The local show and showCategories variables are plain
     * flags, separate from the LiveData fields.
     */
    fun checkEmptyContent(firebaseObject: HomeAlimentosFirebaseObject) {
        var show = false
        firebaseObject.destacados.forEach {
            if (it.visible) show = true
        }

        var showCategories = false
        firebaseObject.halls.forEach {
            if (it.visible) showCategories = true
        }

        if (!show && !showCategories) {
            emptyState.setValue(true)
            noContent = true
        }
    }

    /**
     * An empty result while nothing is shown posts false. A non-empty result, or an empty one
     * while items are shown, rebuilds the list. In the second case plpItems becomes empty and
     * productsLoaded is still set to true.
     */
    override fun onProductsLoaded(products: List<Product>) {
        // Requires an ArrayList at runtime; any other List implementation throws
        // ClassCastException.
        val items = products as ArrayList<Product>
        if (items.isEmpty() && plpItems.getValue()?.isEmpty() == true) {
            productsLoaded.postValue(false)
        } else {
            pendingPlpItems.clear()
            var plpItem: PlpItem

            items.forEach {
                plpItem = PlpItem(
                    it.isAvailable,
                    it.isFavorite,
                    it.discount?.toInt(),
                    it.price,
                    it.brand,
                    it.hasPromotion,
                    it.name,
                    it.image,
                    it.listPrice,
                    it.partnerOffer?.let { partnerOffer ->
                        PartnerOffer(
                            partnerOffer.id,
                            partnerOffer.name,
                            partnerOffer.logo
                        )
                    },
                    it.link,
                    it.productId,
                    it.sku,
                    it.seller,
                    0,
                    it.categories,
                    it.measurementUnit,
                    it.unitMultiplier,
                    true,
                    CollectionUtils.mapList(
                        it.clusters ?: emptyList()
                    ),
                    it.itemId,
                    it.isMarketplace,
                    it.isFrequent,
                    it.tags,
                    it.isPrime
                )

                pendingPlpItems.add(plpItem)
            }

            // Keep only the first occurrence of each item id
            plpItems.setValue(pendingPlpItems.distinctBy { it.itemId }.toCollection(ArrayList()))

            // setValue must be called on the main thread, unlike the postValue used in the empty
            // branch.
            productsLoaded.setValue(true)
        }
    }

    /**
     * The errors are not inspected. They only report a failure when no products are shown yet, so
     * an existing list stays visible.
     */
    override fun onProductsError(errors: List<ServiceError>) {
        if (plpItems.getValue()?.isEmpty() == true) {
            productsLoaded.postValue(false)
        }
    }

    // The food home (MyShoppingAlimentosFragment): its session values, the blocks of its store front
    // (Firestore SettingStoreFront/homealimentos, which onStoreFront hands out) and the carousels'
    // sources: the offers from the products search (carouselRepository), the frequent products from
    // the customer's smart wish list (plpItems, loaded as productsLoaded says).
    var iaccessToken: String = ""
    var accessToken: String = ""
    var cityCode: String = ""
    var storeCode: String = ""
    var userId: String = ""
    val businessLine = "alimentos"
    /**
     * These getters expose the constructor dependencies and existing LiveData under other names;
     * each read returns the same underlying object.
     */
    val firestore: FirebaseFirestore get() = firebaseFirestore
    val carouselRepository: SearchRepository get() = searchRepository
    val loading get() = searchRepository.isLoading
    val hasFrequentProducts get() = productsLoaded
    val frequentProducts get() = plpItems
    val productListHolder get() = ProductListHolder
    /**
     * The block LiveData fields below are filled by onStoreFront from the store-front document.
     */
    val requiresCartConfirmation = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()
    val storeFrontBlocks = MutableLiveData<HomeAlimentosFirebaseObject>()
    val bannerBlocks = MutableLiveData<List<BannerItem>>()
    val highlightsBlock = MutableLiveData<ArrayList<Highlight>>()
    val offersBlock = MutableLiveData<Carousel?>()
    val categoriesBlock = MutableLiveData<Carousel?>()
    val gridBlock = MutableLiveData<List<Hall>>()
    val collageBlock = MutableLiveData<Boolean>()
    val recipesBlock = MutableLiveData<Forgotten?>()

    /**
     * Delegates to highlightAdapter, so reading it before assignment throws just as the lateinit
     * field does.
     */
    var highlightsAdapter: HighlightAdapter
        get() = highlightAdapter
        set(value) { highlightAdapter = value }

    /**
     * Null-safe read for callers that may run before the adapter is assigned.
     */
    fun highlightsAdapterOrNull(): HighlightAdapter? = if (::highlightAdapter.isInitialized) highlightAdapter else null

    /** Whether the buy-and-pickup coverage holds, checked when the cart opens. */
    inner class CoverageValidator {
        /**
         * Delegates entirely to the coverage use case with the caller's context.
         */
        fun hasCoverage(context: Context): Boolean = getHasCoverageForBuyAndPickupUseCase.invoke(context)
    }

    val coverageValidator = CoverageValidator()

    /** Leaving for "my discount" asks for confirmation once the food home has loaded before (as the halls do). */
    inner class CartValidator {
        // Returns false for an empty business line whatever the stored flag is. Otherwise it
        // returns the flag that onStoreFront saves under hasLoadedKey.
        fun requiresConfirmation(businessLine: String): Boolean =
            businessLine.isNotEmpty() && preferencesManager.getBoolean(hasLoadedKey)
    }

    val cartValidator = CartValidator()

    /**
     * When the carousel is unset, returns a new invisible Carousel with an empty title on each
     * call, without storing it.
     */
    fun frequentProductsBlock(): Carousel =
        if (::carouselFrecuentes.isInitialized) carouselFrecuentes else Carousel(false, "", null)

    fun productsCarouselBlock(): Carousel =
        if (::carouselOffers.isInitialized) carouselOffers else Carousel(false, "", null)

    /** The store front's document: each block to its observers; a missing document is an error message. */
    fun onStoreFront(document: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        val settings = if (error == null && document?.exists() == true)
            document.toObject(HomeAlimentosFirebaseObject::class.java) else null
        if (settings == null) {
            errorMessage.postValue(application.getString(R.string.food_home_unavailable))
            return
        }
        // Clears a previous error message so that observers leave the error state after a later
        // successful snapshot.
        errorMessage.postValue(null)
        // The loaded flag is saved before the blocks are posted, so CartValidator sees it as soon
        // as any valid document has arrived.
        preferencesManager.saveBoolean(hasLoadedKey, true)
        storeFrontBlocks.postValue(settings)
        // postValue can be called from any thread; if several posts happen before the main thread
        // runs, each LiveData delivers only its latest value.
        bannerBlocks.postValue(settings.bannersList.map { it.toBannerItem() })
        highlightsBlock.postValue(settings.destacados)
        offersBlock.postValue(settings.carouselOfertas)
        categoriesBlock.postValue(settings.carouselRecomendados)
        // Only visible halls reach the grid, while storeFrontBlocks still carries the full
        // unfiltered object.
        gridBlock.postValue(settings.halls.filter { it.visible })
        collageBlock.postValue(settings.isMyDiscountEnable)
        recipesBlock.postValue(settings.forgotten)
    }
}
