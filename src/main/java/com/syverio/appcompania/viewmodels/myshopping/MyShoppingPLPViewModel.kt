/*
 * Backs a product listing screen: it keeps the listing's state (items, category strip, paging,
 * sort order, filters, ribbon sections) and exposes it through LiveData and StateFlows. Setup
 * comes first: setSearchParams fills the department, brand and name fields, and setTokens or
 * loadSessionTokens fills the tokens, because the search methods read those lateinit fields. Each
 * search entry point (brand, category, collection, subcategory, keyword) works out link and map,
 * requests filters through getFiltersUseCase and starts a catalogue search whose results come back
 * through handler objects given this view model. setupProductsAdapter builds the product adapter
 * once and then hands it the positions queued in addedPositions and removedPositions. The
 * add-to-cart path goes onProductClicked, then addItemToCart, then addToCartFlow, which weighs
 * sales channels and a guest liquor gate before calling the cart or raising a LiveData flag.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import com.syverio.appcompania.landing.models.CMSModel
import com.syverio.appcompania.landing.models.CMSRedirect
import com.syverio.appcompania.landing.models.CMSSectionModel
import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.PlpCategoriesItem
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.ktx.Firebase
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.ConcatAdapter
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.cancelChildren
import repository.cms.CMSRepository
import unnamed.AppsFlyerTracker
import unnamed.EcommerceEventHelper
import unnamed.PlpHeaderAdapter
import unnamed.AssociationResult
import unnamed.BaseViewModel2
import unnamed.BrandProductsExceptionHandler
import unnamed.PlpCategoriesAdapter as CategoriesAdapter
import unnamed.CategoryProductsExceptionHandler
import unnamed.CleanCommentInOrderFormUseCase
import unnamed.CollectionProductsExceptionHandler
import unnamed.ControlUnitViewModel
import unnamed.ErrorReporter
import unnamed.ErrorUtils
import unnamed.Event
import unnamed.FirestoreDocumentListener
import unnamed.FirestoreFailureListeners
import unnamed.FirestoreSnapshotListener
import unnamed.GetCMSDataPLPUseCase
import unnamed.GetFiltersUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.ItemListTracker
import unnamed.NavigationTarget
import unnamed.OrderItem
import unnamed.PageSizeAdapter
import unnamed.Product
import unnamed.ProductViewHolder
import unnamed.ProfileDataJsonUseCase
import unnamed.RibbonAdapter
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.SearchCategoryProducts
import unnamed.SearchProductsCoroutine
import unnamed.SearchProductsExceptionHandler
import unnamed.SearchSession
import unnamed.ServiceError
import unnamed.SetSelectedFrequentProductsUseCase
import unnamed.SharedEventObserver
import unnamed.SharedObserver
import unnamed.SharedPreferenceUtils
import unnamed.StateFactory
import unnamed.StorageDataHelper
import unnamed.SubCategoryProductsExceptionHandler
import unnamed.TriFunction
import unnamed.UpdateSessionTokensUseCase
import unnamed.ViewModelActionObserver
import unnamed.ViewModelEventObserver
import unnamed.ViewModelStateObserver

/**
 * Implements the filter and CMS listener interfaces so those use cases report back here, and
 * ErrorReporter, whose getErrorMessage is passed on to screenTracker.
 */
class MyShoppingPLPViewModel(
    val app: Application,
    val dispatcher: CoroutineDispatcher,
    val controlUnitViewModel: ControlUnitViewModel,
    val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase,
    val setSelectedFrequentProductsUseCase: SetSelectedFrequentProductsUseCase,
    val getFiltersUseCase: GetFiltersUseCase,
    val getCMSDataPLPUseCase: GetCMSDataPLPUseCase,
    val updateSessionTokensUseCase: UpdateSessionTokensUseCase,
    val cleanCommentToProductInOrderFormUseCase: CleanCommentInOrderFormUseCase,
    val getProfileDataJsonUseCase: ProfileDataJsonUseCase
) : BaseViewModel2(app), GetFiltersUseCase.Listener, GetCMSDataPLPUseCase.Listener, ErrorReporter {

    /**
     * Holds the SharedPreferenceUtils object itself, so hasDeliveryMethod reads stored preferences
     * through this field.
     */
    val sharedPreferenceUtils: SharedPreferenceUtils = SharedPreferenceUtils
    /**
     * setScreen stores the current screen here, and getErrorMessage builds its text through this
     * tracker.
     */
    val screenTracker = ScreenManager()

    /**
     * setLoading sets this and isLoadingResults together with .value, so it must be called on the
     * main thread.
     */
    var isLoading = MutableLiveData(false)

    /**
     * Read by getCategoryFacets and getCategoryProducts; reading it before setSearchParams or
     * resetSearch throws, which getDepartmentName avoids with an isInitialized check.
     */
    lateinit var department: String
    var departmentCategory: String = ""
    /**
     * A copy of departmentCategory taken in setSearchParams; none of the methods below change it
     * afterwards.
     */
    var originalDepartmentCategory: String = ""
    /**
     * getBrandProducts uses this as the base link, with map "brand".
     */
    lateinit var brand: String
    /**
     * Passed to the product adapter and to ItemListTracker, and used by getListName when there is
     * no keyword; setupProductsAdapter throws inside its try if this is still unset.
     */
    lateinit var departmentCategoryNameToShow: String
    /**
     * setSearchParams turns a blank value into "Todas", and initCategoriesAdapter finds the strip
     * position by comparing category names with this value.
     */
    var selectedCategory = MutableLiveData<String?>()
    var pendingValidation = MutableLiveData<Boolean?>()
    var categoriesState = MutableLiveData<CategoriesAdapter?>()
    var productsAdapterState = MutableLiveData<StateFactory?>()
    val ribbonAdapter = RibbonAdapter(emptyList())
    /**
     * Starts with four entries; setPageOptions swaps them for 1 and 2 when zoomed, or for none.
     */
    val pageSizeAdapter = PageSizeAdapter(listOf(1, 2, 3, 4))
    val layoutManagerState = MutableLiveData<LayoutManager>()
    /**
     * The category strip's rows; addTodasCategory appends to it and resetSearch replaces it with a
     * new list.
     */
    var categories = ArrayList<PlpCategoriesItem>()
    /**
     * The listed products, in adapter order; indexOfItem and isLiquorRestricted look up rows by
     * position in this list.
     */
    var items = ArrayList<PlpItem>()
    /**
     * Positions added to or removed from items, queued until setupProductsAdapter passes them to
     * the adapter and clears both lists.
     */
    var addedPositions = ArrayList<Int>()
    var removedPositions = ArrayList<Int>()
    val facetsLoaded = MutableLiveData<Boolean>()
    val positionState = MutableLiveData<Int>()
    val categoryProductsError = MutableLiveData<Pair<String, Boolean>?>()
    val categoryProductsLoaded = MutableLiveData<Boolean>()
    val collectionProductsError = MutableLiveData<Pair<String, Boolean>>()
    val collectionProductsLoaded = MutableLiveData<Boolean>()
    val subCategoryProductsLoaded = MutableLiveData<Boolean>()
    val subCategoryProductsError = MutableLiveData<Pair<String, Boolean>>()
    val brandProductsError = MutableLiveData<Pair<String, Boolean>>()
    val brandProductsLoaded = MutableLiveData<Boolean>()
    val emptyStateVisible = MutableLiveData<Boolean>()
    val showLoader = MutableLiveData<Boolean>()
    val salesChannelConflict = MutableLiveData<Boolean>()
    val showNoResults = MutableLiveData<Boolean>()
    val orderItems = MutableLiveData<OrderItems>()
    val isFilterSelected = MutableLiveData<Boolean>()
    val isSortApplied = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData(false)
    val showCategories = MutableLiveData<Boolean>()
    var cartUpdated = MutableLiveData<Boolean>()
    var cartQuantity = MutableLiveData<Int>()
    var showSortOptions = MutableLiveData<Boolean>()
    /**
     * resetSearch sets this back to true so the next load counts as a first load.
     */
    var isFirstLoad = true
    var isSearch: Boolean? = false
    var regionId: String = ""
    val showSortDialog = MutableLiveData<Boolean>()
    val sortOption = MutableLiveData<String>()
    /**
     * The catalogue sort key sent with each brand search; updateSortOrder derives it from
     * sortOption, and this default matches the initial "Relevancia" choice.
     */
    var sortOrder = "OrderByScoreDESC"
    var productClusterKey: String = "productClusterIds"
    val ageVerificationRequired = MutableLiveData<Boolean>()
    val additionalIndicationsItem = MutableLiveData<PlpItem>()
    /**
     * uiScope's parent job: onCleared cancels it for good, while cancelRequests only cancels its
     * children, so the scope can still launch afterwards.
     */
    var job = Job()
    val uiScope = CoroutineScope(job + Dispatchers.Main)
    /**
     * Kept so onCleared can remove the Firestore snapshot listener added in init.
     */
    private var ticketsListener: ListenerRegistration? = null
    val payOnlyWithPuntosColombia = MutableLiveData<Boolean>()
    var viewHolders = ArrayList<ProductViewHolder>()
    val ticketMessage = MutableLiveData<String>()
    var productNames = ArrayList<String>()
    var categoryNames: List<String> = emptyList()
    var filtersApplied = MutableLiveData(false)
    val filtersState = MutableLiveData<ArrayList<FilterPlp>?>()
    val facetPath = MutableLiveData<String?>()
    val navigationEvent = MutableLiveData<Event<NavigationTarget>>()
    /**
     * ribbonSections and isRibbonVisible below are the same flows under other names;
     * onCmsDataLoaded and onCmsDataError are the only methods shown that write them.
     */
    val ribbonSectionsState = MutableStateFlow<List<CMSSectionModel>>(emptyList())
    val ribbonSections = ribbonSectionsState
    val ribbonVisibleState = MutableStateFlow(false)
    val isRibbonVisible = ribbonVisibleState
    val coverageValidated = MutableLiveData<Boolean?>(null)
    /**
     * The link and map of the current query; the search entry points compute originalLink and
     * originalMap from the department or brand and use them when the link or map arguments are
     * empty.
     */
    var link: String = ""
    var map: String = ""
    var originalLink: String = ""
    var originalMap: String = ""

    /**
     * A retry kept while the age check is pending: addToCartFlow stores a rerun of itself here,
     * and validateAddToCart stores its onValid.
     */
    var pendingAddToCartAction: (() -> Unit)? = null
    /**
     * Set only on the coverage branch of onProductClicked, to add the item once availability has
     * been checked.
     */
    var addToCartCallback: (() -> Unit)? = null
    /**
     * Size of the last filter list that loaded, and 0 after a filter error or resetFilters.
     */
    var filterCount = 0
    /**
     * These tokens are filled by loadSessionTokens, which setTokens calls; requestFilters and
     * every search read them, so they must be loaded first.
     */
    lateinit var iaccessToken: String
    lateinit var accessToken: String
    lateinit var storageDataHelper: StorageDataHelper
    var searchCategoryProducts = SearchCategoryProducts()
    // The category strip's facets are asked for through the same pager.
    var facets = searchCategoryProducts
    /**
     * isLiquorRestrictedFor reads this field's quantity, so addToCartFlow or validateAddToCart
     * must set it before that check runs.
     */
    lateinit var orderItem: OrderItem
    lateinit var orderFormId: String
    var searchKeyword: String? = null
    var isCollection = false
    var isPaginating = false
    var isFromBanner = false
    var isBrand = false
    var isLoadingMore = false
    var isLastPage = false
    var isScrolling = false
    var isNewSearch = false
    var isPartnerOfferEnabled = false
    var isGridView = false
    var categoriesInitialized = false
    /**
     * The channel loaded from storage, 0 when none could be read; in addToCartFlow a nonzero value
     * stops the cart channel from being switched to the item's channel.
     */
    var currentSalesChannel = 0
    /**
     * Strip position of selectedCategory, found by initCategoriesAdapter; it keeps its old value
     * when no category name matches.
     */
    var selectedCategoryIndex = 0
    var selectedItemIndex = 0
    var salesChannel = 0
    /**
     * Row of the product being added, or -1 when indexOfItem finds no match; isLiquorRestricted
     * and refreshCurrentItem read it.
     */
    var addedItemIndex = 0
    var selectedFacet: String? = null
    var source: String? = null
    var mapCollection: String? = null
    var linkCollection: String? = null
    val subCategory = MutableLiveData<String?>()
    var subCategoryName: String? = null
    var cmsRedirect: CMSRedirect? = null
    var selectedItem: PlpItem? = null
    var partnerOffer: PartnerOffer? = null

    /**
     * All observers below are assigned in init, so they exist before setupProductsAdapter or
     * initCategoriesAdapter register them with observeForever.
     */
    lateinit var observerOnCategorySelected: Observer<Int>
    lateinit var observerOnValidateCoverage: Observer<Boolean>
    lateinit var observerOnMyListsClicked: Observer<Int>
    lateinit var observerOnCardDetailsClicked: Observer<Int>
    lateinit var observerOnPuntosColombiaDetailsClicked: Observer<Boolean>
    lateinit var observerPayOnlyWithPuntosColombia: Observer<Boolean>
    lateinit var observerAddCartAction: Observer<() -> Unit>
    lateinit var observerOnLastHolder: Observer<ProductViewHolder>

    /**
     * Starts the two Firestore reads, sets the first LiveData values, and builds the observers the
     * adapters will be given.
     */
    init {
        try {
            val db = FirebaseFirestore.getInstance()
            // A one-off read of the addCartTimeControl document; FirestoreDocumentListener
            // receives the result together with this view model.
            db.collection("appConfig")
                .document("addCartTimeControl")
                .get()
                .addOnSuccessListener(FirestoreDocumentListener(this, 7))
                .addOnFailureListener(FirestoreFailureListeners.DEFAULT)
        } catch (ex: Exception) {
            // Only an exception thrown while setting up the request is caught here; a failed read
            // goes to the failure listener instead.
            Log.d("ViewModel", "error firebase")
        }

        try {
            val db = FirebaseFirestore.getInstance()
            // A live listener on the ticket messages collection, which keeps delivering snapshots
            // until onCleared removes it.
            val collectionRef = db.collection("nativeTicketsMessages")
            ticketsListener = collectionRef.addSnapshotListener(FirestoreSnapshotListener(this, 3))
        } catch (e: Exception) {
            Log.d("ViewModel", "error firebase")
        }
        // "Relevancia" falls into the else branch of updateSortOrder, so the first search sorts by
        // score.
        sortOption.value = "Relevancia"
        showLoader.value = true
        showCategories.value = true
        observerOnCategorySelected = ViewModelStateObserver(this, 0)
        observerOnValidateCoverage = ViewModelActionObserver(this, 1)
        observerOnMyListsClicked = ViewModelEventObserver(this, 0)
        observerOnCardDetailsClicked = SharedObserver(this, 9)
        observerOnPuntosColombiaDetailsClicked = SharedEventObserver(this, 6)
        observerPayOnlyWithPuntosColombia = ViewModelStateObserver(this, 1)
        observerAddCartAction = ViewModelActionObserver(this, 2)
        observerOnLastHolder = ViewModelEventObserver(this, 1)
        showNoResults.value = false
        ViewModelActionObserver<Any?>(this, 0)
    }

    /**
     * Fetched once when the view model is built; the product adapter gets it, and
     * validateAddToCart calls it with the quantity, the category names and the callback to run.
     */
    val controlUnitAction: TriFunction<Int, List<String>, () -> Unit, Unit> =
        controlUnitViewModel.getControlUnitAction()
    /**
     * Each handler is given to the launch of its matching search, so exceptions thrown inside that
     * coroutine go to it rather than to the try blocks around the launch.
     */
    val categoryExceptionHandler = CategoryProductsExceptionHandler(this)
    val collectionExceptionHandler = CollectionProductsExceptionHandler(this)
    val searchExceptionHandler = SearchProductsExceptionHandler(this)
    val subCategoryExceptionHandler = SubCategoryProductsExceptionHandler(this)
    val brandExceptionHandler = BrandProductsExceptionHandler(this)

    /**
     * Does nothing when loadFilters is false; otherwise each call stores a fresh random id in
     * SearchSession.requestId, and the result comes back to onFiltersLoaded or onFiltersError
     * because this view model is passed as the listener.
     */
    fun requestFilters(loadFilters: Boolean, keyWord: String, link: String, map: String) {
        if (loadFilters) {
            SearchSession.requestId = UUID.randomUUID().toString()
            getFiltersUseCase.getFilters(
                iaccessToken,
                accessToken,
                regionId,
                keyWord,
                link,
                map,
                SearchSession.requestId,
                this
            )
        }
    }

    /**
     * Runs the keyword search on the IO dispatcher in viewModelScope; the returned Job lets the
     * caller cancel or wait for it.
     */
    fun getSearchProducts(
        cartViewModel: CartViewModel,
        keyWord: String = "",
        loadFilters: Boolean = false,
        link: String = "",
        map: String = ""
    ): Job = viewModelScope.launch(
        Dispatchers.IO,
        block = SearchProductsCoroutine(this, link, map, loadFilters, keyWord, cartViewModel, null)
    )

    /**
     * The adapter is built and its LiveData observed only while productsAdapterState is null, so
     * calling this again adds no second set of observers and only passes on the queued positions.
     */
    fun setupProductsAdapter(listener: ProductViewHolder.Listener) {
        try {
            if (productsAdapterState.value == null) {
                val adapter = StateFactory(
                    items,
                    departmentCategoryNameToShow,
                    selectedCategory.value ?: "",
                    controlUnitAction,
                    0,
                    isPartnerOfferEnabled = isPartnerOfferEnabled,
                    listener = listener
                )
                productsAdapterState.value = adapter
                adapter.myListsClicked.observeForever(observerOnMyListsClicked)
                adapter.cardDetailsClicked.observeForever(observerOnCardDetailsClicked)
                adapter.puntosColombiaDetailsClicked.observeForever(observerOnPuntosColombiaDetailsClicked)
                adapter.payOnlyWithPuntosColombia.observeForever(observerPayOnlyWithPuntosColombia)
                adapter.lastHolder.observeForever(observerOnLastHolder)
                adapter.addCartAction.observeForever(observerAddCartAction)
                adapter.validateCoverage.observeForever(observerOnValidateCoverage)
                // The adapter and the pager get the same load limit so they agree on page length.
                adapter.loadLimit = 136
                searchCategoryProducts.loadLimit = 136
            }
            // When positions were both added and removed in one batch, the list is tracked once
            // for each.
            if (addedPositions.size != 0) {
                ItemListTracker(app).track(items, departmentCategoryNameToShow)
                productsAdapterState.value?.onItemsAdded(addedPositions)
            }
            if (removedPositions.size != 0) {
                ItemListTracker(app).track(items, departmentCategoryNameToShow)
                productsAdapterState.value?.onItemsRemoved(removedPositions)
            }
            // Cleared after being passed on, so a position reaches the adapter only once; any
            // exception above skips this step and the positions stay queued.
            addedPositions.clear()
            removedPositions.clear()
        } catch (e: Exception) {
            // Adapter setup failures are ignored
        }
    }

    /**
     * postValue lets the use case call this from any thread; observers get the list later on the
     * main thread.
     */
    override fun onFiltersLoaded(listFilter: ArrayList<FilterPlp>) {
        filterCount = listFilter.size
        filtersState.postValue(listFilter)
    }

    /**
     * True only when delivery methods are stored and hold an address or a store.
     */
    fun hasDeliveryMethod(): Boolean {
        val deliveryMethods = sharedPreferenceUtils.getDeliveryMethods(app)
        return deliveryMethods != null && (deliveryMethods.address != null || deliveryMethods.store != null)
    }

    /**
     * Builds an OrderItem with quantity 0 and tracks a copy of the item with quantity 1, then
     * hands off to addToCartFlow; categoryNames and addedItemIndex must be set before that call
     * because the liquor and channel checks read them.
     */
    fun addItemToCart(item: PlpItem, position: Int, cartViewModel: CartViewModel, viewHolder: ProductViewHolder) {
        val orderItem = OrderItem(item.itemId ?: "", 0, item.sellerId ?: "")

        val updatedItem = item.copy(quantity = 1)

        viewHolder.trackEvent(updatedItem, position, "af_add_to_cart")
        categoryNames = updatedItem.categories ?: emptyList()

        // When the item is not in items this is -1, so isLiquorRestricted returns channel 1 and
        // refreshCurrentItem asks for row -1.
        addedItemIndex = indexOfItem(orderItem)

        addToCartFlow(updatedItem, orderItem, cartViewModel)

        if (updatedItem.payOnlyWithPuntosColombia == true) {
            payOnlyWithPuntosColombia.postValue(true)
        }

        viewHolder.refresh()
    }

    // Sales channel 2 is used for international sellers, 1 otherwise
    fun isLiquorRestricted(): Int =
        if (items.getOrNull(addedItemIndex)?.isInternationalSeller == true) 2 else 1

    /**
     * Appends one name per product, so names from earlier calls stay. Example: the longest path
     * "/Mercado/Lacteos/Leche/" splits into "", "Mercado", "Lacteos", "Leche", "", and tokens[2]
     * gives "Lacteos"; a path with two or fewer parts falls back to its longest part.
     */
    fun collectProductNames(products: List<Product>) {
        if (products.isNotEmpty()) {
            for (product in products) {
                val tokens = longestString(product.categories).split("/")
                productNames.add(if (tokens.size > 2) tokens[2] else longestString(tokens))
            }
        }
    }

    /**
     * First decides whether the item's sales channel fits the cart's, then applies the age gate,
     * then the additional-indications step, then the real add. Example: cart channel 1, an
     * international item gives 2; with no stored channel (currentSalesChannel 0) the cart switches
     * to 2, "2" is stored and the add goes on, but with a stored channel it is reported as a
     * conflict.
     */
    fun addToCartFlow(item: PlpItem?, orderItem: OrderItem, cartViewModel: CartViewModel) {
        cartViewModel.orderItem = orderItem
        this.orderItem = orderItem
        val cartSalesChannel = cartViewModel.getCurrentSalesChannel()
        val itemSalesChannel = isLiquorRestricted()
        // Built again on every call; loadSalesChannel builds its own as well.
        storageDataHelper = StorageDataHelper(app)

        val flag: Boolean
        // Matching channels: the current channel is stored and the add goes ahead.
        if (cartSalesChannel == itemSalesChannel) {
            storageDataHelper.putString("salesChannel", cartSalesChannel.toString())
            flag = true
        } else if (itemSalesChannel == cartSalesChannel || currentSalesChannel != 0) {
            // The channels differ and a channel is already stored, so the add cannot go ahead.
            flag = false
        } else {
            // The channels differ and nothing is stored yet, so the cart adopts the item's channel
            // before the add.
            cartViewModel.updateSalesChannel(itemSalesChannel)
            storageDataHelper.putString("salesChannel", itemSalesChannel.toString())
            flag = true
        }

        if (flag) {
            if (isLiquorRestrictedFor(categoryNames)) {
                // The retry reruns the whole flow, channel check included, with the same arguments
                // once the age check is answered.
                pendingAddToCartAction = { addToCartFlow(item, orderItem, cartViewModel) }
                ageVerificationRequired.postValue(true)
            } else if (item?.additionalIndications != null) {
                // Items with additional indications are emitted for the screen instead of being
                // added straight away.
                additionalIndicationsItem.value = item
            } else {
                cartViewModel.addToCart(orderItem, false)
            }
        } else if (currentSalesChannel == 0) {
            if (isLiquorRestrictedFor(categoryNames)) {
                pendingAddToCartAction = { addToCartFlow(item, orderItem, cartViewModel) }
                ageVerificationRequired.postValue(true)
            } else {
                cartViewModel.updateSalesChannel(isLiquorRestricted())
                if (item?.additionalIndications != null) {
                    additionalIndicationsItem.value = item
                } else {
                    cartViewModel.addToCart(orderItem, false)
                }
            }
        } else {
            // Flags the channel conflict and rebinds the row at addedItemIndex.
            salesChannelConflict.value = true
            refreshCurrentItem()
        }
    }

    /**
     * Brand results: originalLink is the brand and originalMap is "brand", and non-empty link or
     * map arguments replace them for the search itself. Filters are always requested with the
     * original pair. requestFilters runs before setTokens, so when loadFilters is true the tokens
     * must already be loaded.
     */
    fun getBrandProducts(
        cartViewModel: CartViewModel,
        loadFilters: Boolean,
        link: String,
        map: String
    ) {
        // This try only covers starting the coroutine; failures inside it, including the
        // IllegalStateException raised when setTokens fails, go to brandExceptionHandler.
        try {
            uiScope.launch(brandExceptionHandler) {
                val hasCoverage = getHasCoverageForBuyAndPickupUseCase.hasCoverage(app)
                originalLink = brand
                originalMap = "brand"
                this@MyShoppingPLPViewModel.link = if (link.isEmpty()) originalLink else link
                this@MyShoppingPLPViewModel.map = if (map.isEmpty()) originalMap else map
                requestFilters(loadFilters, "", originalLink, originalMap)

                if (!setTokens()) {
                    throw IllegalStateException("Error in regionID")
                }
                val profileDataJson = getProfileDataJsonUseCase.getProfileDataJson()
                // Page size and number come from the pager, so paging state lives in
                // searchCategoryProducts; SearchSuccessHandler and SearchErrorHandler are handed
                // to it together with this view model.
                searchCategoryProducts.search(
                    iaccessToken,
                    accessToken,
                    regionId,
                    "",
                    searchCategoryProducts.getPageSize(),
                    searchCategoryProducts.getPageNumber(),
                    sortOrder,
                    this@MyShoppingPLPViewModel.link,
                    this@MyShoppingPLPViewModel.map,
                    hasCoverage,
                    profileDataJson,
                    SearchSuccessHandler(cartViewModel, this@MyShoppingPLPViewModel, hasCoverage),
                    SearchErrorHandler(this@MyShoppingPLPViewModel)
                )
            }
        } catch (ex: Exception) {
            brandProductsError.postValue(Pair("ErrorFound", false))
        }
    }

    /**
     * Asks for the facets of a lowercased path, for example "Mercado" and "Lacteos" give
     * "mercado/lacteos" and an empty category gives "mercado/"; ListLoadedHandler and
     * ListFailedHandler receive this view model.
     */
    fun getCategoryFacets() {
        try {
            uiScope.launch {
                facets.getFacets(
                    iaccessToken,
                    accessToken,
                    regionId,
                    department.lowercase(Locale.getDefault()) + "/" + departmentCategory.lowercase(Locale.getDefault()),
                    ListLoadedHandler(this@MyShoppingPLPViewModel),
                    ListFailedHandler(this@MyShoppingPLPViewModel)
                )
            }
        } catch (ex: Exception) {
            facetsLoaded.postValue(false)
        }
    }

    /**
     * Brand listings go to getBrandProducts. Otherwise the link and map are computed on the IO
     * dispatcher and the search runs in uiScope through CategoryProductsCoroutine. Example:
     * "Mercado" and "Lacteos" give "mercado/lacteos" with "category-1,category-2"; an empty
     * category gives "mercado" with "category-1".
     */
    fun getCategoryProducts(
        cartViewModel: CartViewModel,
        loadFilters: Boolean = false,
        link: String = "",
        map: String = ""
    ) {
        if (isBrand) {
            getBrandProducts(cartViewModel, loadFilters, link, map)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    if (departmentCategory.length > 0) {
                        originalLink = department.lowercase(Locale.getDefault()) + "/" +
                            departmentCategory.lowercase(Locale.getDefault())
                        originalMap = "category-1,category-2"
                    } else {
                        originalLink = department.lowercase(Locale.getDefault())
                        originalMap = "category-1"
                    }
                    this@MyShoppingPLPViewModel.link = if (link.isEmpty()) originalLink else link
                    this@MyShoppingPLPViewModel.map = if (map.isEmpty()) originalMap else map
                    // The search coroutine belongs to uiScope rather than to this IO coroutine, so
                    // its failures go to categoryExceptionHandler and not to the catch below.
                    uiScope.launch(
                        categoryExceptionHandler,
                        block = CategoryProductsCoroutine(this@MyShoppingPLPViewModel, loadFilters, cartViewModel, null)
                    )
                } catch (ex: Exception) {
                    categoryProductsError.postValue(Pair("ErrorFound", false))
                }
            }
        }
    }

    /**
     * The returned Job is the IO launcher, which completes once the uiScope coroutine has started,
     * not when the collection search ends; link and map go to CollectionProductsCoroutine
     * unchanged.
     */
    fun getCollectionProducts(
        cartViewModel: CartViewModel,
        loadFilters: Boolean = false,
        link: String = "",
        map: String = ""
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            uiScope.launch(
                collectionExceptionHandler,
                block = CollectionProductsCoroutine(this@MyShoppingPLPViewModel, link, map, loadFilters, cartViewModel, null)
            )
        } catch (ex: Exception) {
            collectionProductsError.postValue(Pair("ErrorFound", false))
        }
    }

    override fun setScreen(screen: Screen) {
        screenTracker.screen = screen
    }

    /**
     * Removes the Firestore listener and cancels uiScope's job; viewModelScope is cancelled by the
     * lifecycle library itself.
     */
    override fun onCleared() {
        ticketsListener?.remove()
        job.cancel()
        super.onCleared()
    }

    /**
     * Linear scan by itemId that returns the first match, or -1 when there is none.
     */
    fun indexOfItem(orderItem: OrderItem): Int {
        var currentIndex = 0
        for (element in items) {
            if (element.itemId == orderItem.itemId) return currentIndex
            currentIndex++
        }
        return -1
    }

    /**
     * A missing or non-numeric stored value throws, which resets currentSalesChannel to 0 and
     * leaves salesChannel unchanged.
     */
    fun loadSalesChannel() {
        try {
            storageDataHelper = StorageDataHelper(app)
            salesChannel = storageDataHelper.getString("salesChannel").toInt()
            currentSalesChannel = salesChannel
        } catch (e: Exception) {
            currentSalesChannel = 0
        }
    }

    /**
     * Like getCollectionProducts: the returned Job ends once SubCategoryProductsCoroutine has
     * started in uiScope.
     */
    fun getSubCategoryProducts(
        cartViewModel: CartViewModel,
        loadFilters: Boolean = false,
        link: String = "",
        map: String = ""
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            uiScope.launch(
                subCategoryExceptionHandler,
                block = SubCategoryProductsCoroutine(this@MyShoppingPLPViewModel, link, map, loadFilters, cartViewModel, null)
            )
        } catch (ex: Exception) {
            subCategoryProductsError.postValue(Pair("ErrorFound", false))
        }
    }

    /**
     * Products marked notFood, and food products without the coverage flag, are added only when
     * their quantity (null counts as 0) is below 1. Products needing coverage are not added
     * straight away: the order item is recorded, availability is asked of the high demand view
     * model, and the add is kept in addToCartCallback.
     */
    fun onProductClicked(
        item: PlpItem,
        position: Int,
        cartViewModel: CartViewModel,
        viewModelHighDemand: MyShoppingHighDemandViewModel,
        viewHolder: ProductViewHolder
    ) {
        selectedItem = item

        if (item.notFood == true) {
            if ((item.quantity ?: 0) < 1) {
                addItemToCart(item, position, cartViewModel, viewHolder)
            }
        } else if (item.requiredValidateCoverage == true) {
            val orderItem = OrderItem(item.itemId ?: "", item.quantity ?: 0, item.sellerId ?: "")
            addedItemIndex = indexOfItem(orderItem)
            cartViewModel.orderItem = orderItem
            this.orderItem = orderItem
            viewModelHighDemand.checkAvailability()
            addToCartCallback = { addItemToCart(item, position, cartViewModel, viewHolder) }
        } else {
            if ((item.quantity ?: 0) < 1) {
                addItemToCart(item, position, cartViewModel, viewHolder)
            }
        }
    }

    /**
     * Builds a new strip adapter on each call, registers observerOnCategorySelected on it and
     * selects the row whose name matches selectedCategory, or keeps the previous index when none
     * does.
     */
    fun initCategoriesAdapter() {
        categoriesInitialized = true
        for (index in 0 until categories.size) {
            if (categories[index].categoryName == selectedCategory.value) {
                selectedCategoryIndex = index
                break
            }
        }
        val adapter = CategoriesAdapter(categories)
        adapter.selectedPosition = selectedCategoryIndex
        categoriesState.value = adapter
        adapter.categorySelected.observeForever(observerOnCategorySelected)
        adapter.notifyDataSetChanged()
    }

    // Guest users adding a liquor product with no quantity yet must verify their age first
    fun isLiquorRestrictedFor(productTypes: List<String>?): Boolean {
        val context: Context = app
        var restricted = false
        val prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE)

        if (prefs.getBoolean("loggedGuestUser", false)) {
            val liquorTypes = productTypes?.filter {
                it.uppercase(Locale.getDefault()).contains("LICORES")
            }
            if (!liquorTypes.isNullOrEmpty() && orderItem.quantity == 0) {
                restricted = true
            }
        }
        return restricted
    }

    /**
     * Rebinds only the row at addedItemIndex, so it depends on that index being set by the latest
     * add.
     */
    fun refreshCurrentItem() {
        if (productsAdapterState.value != null) {
            productsAdapterState.value?.notifyItemChanged(addedItemIndex)
        }
    }

    /**
     * Mixes postValue with direct .value writes: the direct writes land at once and need the main
     * thread, while the posted nulls arrive after this method returns.
     */
    fun resetSearch() {
        department = ""
        departmentCategory = ""
        selectedCategory.postValue(null)
        pendingValidation.postValue(null)
        categoriesState.postValue(null)
        categories = ArrayList()
        searchCategoryProducts.reset()
        items.clear()
        productsAdapterState.value?.notifyDataSetChanged()
        isFirstLoad = true
        isFromBanner = false
        isLoadingMore = false
        isNewSearch = true
        isSearch = false
        currentSalesChannel = 0
        selectedFacet = null
        isFilterSelected.value = false
        isSortApplied.value = false
        showCategories.value = true
        clearValidation()
        categoryProductsError.postValue(null)
        facetPath.postValue(null)
        searchCategoryProducts.clear()
        categoriesInitialized = false
        setPageOptions(false)
        filtersApplied.value = false
    }

    /**
     * Null or empty input gives ""; on a tie the first longest string wins.
     */
    fun longestString(list: List<String>?): String {
        if (list == null) return ""
        return list.maxByOrNull { it.length } ?: ""
    }

    /**
     * Sets every query field at once; searches read department, brand and the name to show, so
     * this must run before them. selectedFacet is cleared.
     */
    fun setSearchParams(
        department: String,
        departmentCategory: String,
        plpSelectedCategory: String,
        isSearch: Boolean,
        isFromBanner: Boolean,
        source: String? = null,
        nameToShow: String,
        brand: String,
        isCollection: Boolean = false,
        isBrand: Boolean = false,
        link: String = "",
        map: String = "",
        originalLink: String = "",
        originalMap: String = "",
        linkCollection: String = "",
        mapCollection: String = ""
    ) {
        this.department = department
        this.departmentCategory = departmentCategory
        originalDepartmentCategory = departmentCategory
        selectedCategory.value = plpSelectedCategory
        selectedFacet = null
        this.isSearch = isSearch
        this.isFromBanner = isFromBanner
        this.source = source
        departmentCategoryNameToShow = nameToShow
        this.brand = brand
        this.isCollection = isCollection
        this.isBrand = isBrand
        this.link = link
        this.map = map
        this.originalLink = originalLink
        this.originalMap = originalMap
        this.linkCollection = linkCollection
        this.mapCollection = mapCollection

        // A blank category becomes "Todas", the name of the row addTodasCategory adds, so
        // initCategoriesAdapter can match it.
        if (selectedCategory.value.isNullOrBlank()) selectedCategory.value = "Todas"
    }

    /**
     * Keeps "RibbonAppWow" sections that have no emarsysId and a non-empty text; for example a
     * section with an emarsysId is dropped even if it has text. The ribbon is visible only when at
     * least one section is kept.
     */
    override fun onCmsDataLoaded(cmsModel: CMSModel) {
        val sections: List<CMSSectionModel> =
            cmsModel.sections.filter { it.name == "RibbonAppWow" }.filter {
                val emarsysId = it.data?.emarsysId

                if (emarsysId.isNullOrEmpty()) {
                    val text = it.data?.text

                    !text.isNullOrEmpty()
                } else {
                    false
                }
            }

        ribbonSectionsState.value = sections

        ribbonVisibleState.value = sections.isNotEmpty()
    }

    /**
     * Zeroes the count and posts null so observers can tell an error from an empty list.
     */
    override fun onFiltersError(listSharedError: List<ServiceError>) {
        filterCount = 0
        filtersState.postValue(null)
    }

    /**
     * Appends on each call, so calling it twice leaves two "Todas" rows.
     */
    fun addTodasCategory() {
        val allCategory = PlpCategoriesItem("Todas", 0)
        categories.add(allCategory)
    }

    override fun onCmsDataError(error: List<ServiceError>) {
        ribbonSectionsState.value = emptyList()
        ribbonVisibleState.value = false
    }

    /**
     * Three outcomes: no session tokens reports SESSIONTOKEN_NULL and returns false; tokens with a
     * region load them and return true; tokens without a region report REGIONID_NULL, then return
     * whatever updateTokens returns, loading the tokens only on success.
     */
    suspend fun setTokens(): Boolean {
        val sessionTokens = SharedPreferenceUtils.getSessionTokens(app)
        if (sessionTokens == null) {
            ErrorUtils.report(getErrorMessage(null, emptyList(), null, "SESSIONTOKEN_NULL", null), Firebase.crashlytics)
            return false
        }
        if (SharedPreferenceUtils.hasRegionId(sessionTokens, app)) {
            loadSessionTokens()
            return true
        }
        ErrorUtils.report(getErrorMessage(null, emptyList(), null, "REGIONID_NULL", null), Firebase.crashlytics)

        val updated = updateSessionTokensUseCase.updateTokens()
        if (updated) loadSessionTokens()
        return updated
    }

    /**
     * Only acts when the ribbon holds exactly one item.
     */
    fun setToxicBeverageFlag(message: Boolean) {
        if (ribbonAdapter.items.size == 1) {
            ribbonAdapter.items[0].toxicBeberageMessage = message
            ribbonAdapter.notifyItemChanged(0)
        }
    }

    /**
     * Replaces the adapter's entries and redraws them all; resetSearch calls it with false, which
     * leaves no entries.
     */
    fun setPageOptions(zoom: Boolean) {
        pageSizeAdapter.items = if (zoom) listOf(1, 2) else emptyList()
        pageSizeAdapter.notifyDataSetChanged()
    }

    /**
     * Missing tokens or order form become empty strings, so after this call the four fields are
     * set and reading them no longer throws.
     */
    fun loadSessionTokens() {
        val appTokens = SharedPreferenceUtils.getAppTokens(app, 1)
        val sessionTokens = SharedPreferenceUtils.getSessionTokens(app)
        iaccessToken = appTokens?.iaccessToken ?: ""
        accessToken = appTokens?.accessToken ?: ""
        regionId = sessionTokens?.regionId ?: ""
        orderFormId = SharedPreferenceUtils.getOrderForm(app)?.id ?: ""
    }

    /**
     * A direct .value write, so this must run on the main thread, as resetSearch does.
     */
    fun clearValidation() {
        pendingValidation.value = null
    }

    override fun onConnectionError() {}

    /**
     * Returns a copy, so later calls to collectProductNames do not change a list already handed
     * out.
     */
    fun getProductNameList(): List<String> = productNames.toList()

    /**
     * Must run after sortOption changes and before the next search; for example "Menor precio"
     * gives "OrderByPriceASC", and a null or unknown label gives "OrderByScoreDESC".
     */
    fun updateSortOrder() {
        sortOrder = when (sortOption.value) {
            "Descuento" -> "OrderByBestDiscountDESC"
            "Menor precio" -> "OrderByPriceASC"
            "Más vendidos" -> "OrderByTopSaleDESC"
            "Mayor precio" -> "OrderByPriceDESC"
            else -> "OrderByScoreDESC"
        }
    }

    override fun getErrorMessage(
        trackingEventName: String?,
        errors: List<ServiceError>,
        trackingInfoName: String?,
        errorCode: String?,
        screen: Screen?
    ): String = screenTracker.getErrorMessage(
        trackingEventName,
        errors,
        trackingInfoName,
        errorCode,
        screen
    )

    fun showEmptyState() {
        emptyStateVisible.value = true
    }

    // Members the product list screen, its handlers and its coroutines call, under the names they
    // use.
    val application: Application get() = app
    /**
     * Names below ending in "get()" read the backing field on each access, while the others are
     * separate objects or LiveData built once.
     */
    val context: Context get() = app
    val preferences = SharedPreferenceUtils
    val ioDispatcher = Dispatchers.IO
    val mainDispatcher = dispatcher
    val hasCoverageUseCase get() = getHasCoverageForBuyAndPickupUseCase
    val cmsRepository = CMSRepository()
    val cartEventTracker = EcommerceEventHelper(app)
    val headerAdapter = PlpHeaderAdapter()
    val loadingAdapter get() = pageSizeAdapter
    val productsAdapter get() = productsAdapterState
    val concatAdapter = MutableLiveData<ConcatAdapter?>()
    /**
     * Reads and writes the same items list; assigning a new list replaces items in this view
     * model.
     */
    var plpItemsList: ArrayList<PlpItem>
        get() = items
        set(value) { items = value }
    /**
     * The same list as addedPositions, so positions added here are passed on by
     * setupProductsAdapter.
     */
    val itemPositions get() = addedPositions
    val frequentProducts = FrequentProducts()
    var categoryNameToShow: String
        get() = departmentCategoryNameToShow
        set(value) { departmentCategoryNameToShow = value }
    var collectionName = ""
    var addCartTimeControl: Map<String, Any> = emptyMap()
    var addressTitle = ""
    var salesChannelId = ""
    var idCollection: String? = null
    var isLicor: Boolean? = false
    var isCategory = false
    var isCollectionSearch = false
    var isSearchResult = false
    var isLoadingPage = false
    var isPageLoaded = false
    var fromCarousel = false
    var fromFood = false
    var smartList = false
    var returnedFromDetail = false
    var linkSearchProduct = ""
    var mapSearchProduct = ""
    var itemActualPositionSelected = 0
    var selectedIndex = 0
    var selectedCategories: List<String> = emptyList()
    var selectedOrderItem: OrderItem? = null
    var orderForm: PlpItem? = null
    var pendingItem: OrderItem? = null
    var pendingOriginalLink: String? = null
    var savedOriginalLink: String? = null
    var pendingOriginalMap: String? = null
    var linkOriginal: String
        get() = originalLink
        set(value) { originalLink = value }
    val iAccessToken: String get() = iaccessToken
    val updateSignal = AtomicReference("")
    val availableFiltersCount: Int get() = filterCount
    val orderBy get() = sortOption
    val isCategoryListVisible = MutableLiveData(true)
    val isLoadingResults = MutableLiveData(false)
    val showEmptyState = MutableLiveData(false)
    val showErrorState = MutableLiveData(false)
    val showFrequentProducts = MutableLiveData(false)
    val shouldRefreshCart = MutableLiveData(false)
    val filterEmptyStateVisible = MutableLiveData(false)
    val categoryResultsLiveData = MutableLiveData<Pair<String, Boolean>?>()
    /**
     * Both names point to the same LiveData as categoryResultsLiveData, so a value posted under
     * any of the three reaches observers of all three.
     */
    val collectionResultsLiveData = categoryResultsLiveData
    val subCategoryResultsLiveData = categoryResultsLiveData
    val searchResultsLiveData = MutableLiveData<Pair<String, Boolean>?>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val productsResult get() = categoryResultsLiveData
    val searchResults get() = searchResultsLiveData
    /**
     * The same LiveData as loadingLiveData.
     */
    val categoriesResult get() = loadingLiveData
    val subcategoriesResult = MutableLiveData<Boolean>()
    val filtersResult get() = filtersState
    val itemsLoaded = MutableLiveData<Boolean>()
    val itemsUpdated get() = cartUpdated
    val addToCartResult = MutableLiveData<Boolean>()
    val removeFromCartResult = MutableLiveData<Boolean>()
    val departmentTitle = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val bannerItems = MutableLiveData<List<CMSSectionModel>>()
    val ribbonItems = MutableLiveData<List<CMSSectionModel>>()
    val cmsData = MutableLiveData<CMSModel>()
    val showDeliveryMethods = MutableLiveData<Boolean>()
    val showLoginModal = MutableLiveData<Boolean>()
    val pendingListItems = MutableLiveData<OrderItems?>()
    val noConnection = MutableLiveData<Boolean>()
    /**
     * The same LiveData as categoryProductsError, so resetSearch's null reaches its observers too.
     */
    val serverError get() = categoryProductsError
    /**
     * Read from controlUnitViewModel on each access rather than stored here.
     */
    val maxQuantityReached get() = controlUnitViewModel.limitExceeded
    val navigateToDetail get() = navigationEvent
    /**
     * The same LiveData that addToCartFlow and validateAddToCart set when the age check is needed.
     */
    val showLicorWarning get() = ageVerificationRequired
    val highDemandEnabled = MutableLiveData<Boolean>()
    val cartMessages get() = ticketMessage

    /** The frequent products a list shows without asking the catalogue. */
    class FrequentProducts(val items: ArrayList<PlpItem> = ArrayList())

    fun initProductsAdapter(listener: ProductViewHolder.Listener) = setupProductsAdapter(listener)

    /**
     * The same object as facets, so resetting it also resets the category facet requests.
     */
    fun getPaginator(): SearchCategoryProducts = searchCategoryProducts

    fun getSubcategoryProducts(
        cartViewModel: CartViewModel,
        loadFilters: Boolean = false,
        link: String = "",
        map: String = ""
    ): Job = getSubCategoryProducts(cartViewModel, loadFilters, link, map)

    /** The department's categories (the strip above the list), from the catalogue's facets. */
    fun getDepartmentCategories() {
        // Tokens are loaded first because getCategoryFacets reads the lateinit token fields.
        loadSessionTokens()
        getCategoryFacets()
    }

    /**
     * Returns "" before setSearchParams has set the department.
     */
    fun getDepartmentName(): String = if (::department.isInitialized) department else ""

    /**
     * A non-empty keyword wins; for example a keyword of "" or null falls back to the name to
     * show.
     */
    fun getListName(): String = searchKeyword?.takeIf { it.isNotEmpty() } ?: departmentCategoryNameToShow

    /**
     * A one-element list with departmentCategory, or an empty list when it is empty.
     */
    fun getContingencyMessages(): List<String> = listOf(departmentCategory).filter { it.isNotEmpty() }

    /**
     * Reads the stored order form on each call, "" when none is stored, instead of using the
     * orderFormId field.
     */
    fun getSessionInfo() = AssociationResult(orderFormId = SharedPreferenceUtils.getOrderForm(app)?.id ?: "")

    /**
     * Null when the item is not listed, since getOrNull returns null for index -1.
     */
    fun getOrderItem(orderItem: OrderItem): PlpItem? = items.getOrNull(indexOfItem(orderItem))

    fun toCartItem(orderItem: OrderItem): OrderItem = orderItem

    fun setLoading(loading: Boolean) {
        isLoading.value = loading
        isLoadingResults.value = loading
    }

    /**
     * Cancels only uiScope's children, so uiScope can still launch afterwards, unlike after
     * onCleared.
     */
    fun cancelRequests() {
        uiScope.coroutineContext.cancelChildren()
        isLoadingPage = false
    }

    /**
     * A direct .value write, so this must run on the main thread.
     */
    fun clearSearch() {
        searchKeyword = null
        isSearch = false
        showNoResults.value = false
    }

    fun resetPage() {
        searchCategoryProducts.reset()
    }

    /**
     * Empties the list, redraws the adapter, then resets the pager so the next load starts from
     * its first page.
     */
    fun resetProducts() {
        items.clear()
        productsAdapterState.value?.notifyDataSetChanged()
        searchCategoryProducts.reset()
    }

    /**
     * Writes null with .value on the main thread, while onFiltersError posts it.
     */
    fun resetFilters() {
        filterCount = 0
        filtersState.value = null
    }

    fun resetCategorySelection() {
        selectedCategoryIndex = 0
        categoriesState.value = null
    }

    /** Before each first page: the session's tokens, then the filters of the list asked for. */
    fun searchProducts(isNewSearch: Boolean, keyWord: String, link: String, map: String) {
        // Tokens are loaded before requestFilters reads them; an empty keyword falls back to
        // searchKeyword, or "" when that is null, and filters are requested only when isNewSearch
        // is true.
        loadSessionTokens()
        updateSortOrder()
        requestFilters(isNewSearch, keyWord.ifEmpty { searchKeyword ?: "" }, link, map)
    }

    /**
     * Passes every argument by position to setSearchParams.
     */
    fun setRedirectParams(
        department: String, departmentCategory: String, plpSelectedCategory: String, isSearch: Boolean,
        isFromBanner: Boolean, source: String?, nameToShow: String, brand: String, isCollection: Boolean,
        isBrand: Boolean, link: String, map: String, originalLink: String, originalMap: String,
        linkCollection: String, mapCollection: String
    ) = setSearchParams(
        department, departmentCategory, plpSelectedCategory, isSearch, isFromBanner, source, nameToShow, brand,
        isCollection, isBrand, link, map, originalLink, originalMap, linkCollection, mapCollection
    )

    /**
     * A category redirect is never a search and has no source; the link, map and collection fields
     * take setSearchParams' empty defaults before isLicor is set.
     */
    fun setCategoryRedirectParams(
        department: String, departmentCategory: String, plpSelectedCategory: String, isLicor: Boolean,
        isFromBanner: Boolean, nameToShow: String, brand: String
    ) {
        setSearchParams(department, departmentCategory, plpSelectedCategory, false, isFromBanner, null, nameToShow, brand)
        this.isLicor = isLicor
    }

    /**
     * The quantity about to be asked for: a guest's first unit of liquor meets the age gate
     * (ageVerificationRequired); otherwise the unit limits decide, and onValid runs within them.
     */
    fun validateAddToCart(quantity: Int, categories: List<String>?, onValid: () -> Unit) {
        // orderItem is replaced by an item with an empty id whose quantity is one less than asked.
        // Example: quantity 1 gives 0, so a guest's liquor meets the age gate, while quantity 3
        // gives 2 and goes straight to controlUnitAction.
        categoryNames = categories ?: emptyList()
        orderItem = OrderItem("", quantity - 1, "")
        if (isLiquorRestrictedFor(categoryNames)) {
            pendingAddToCartAction = onValid
            ageVerificationRequired.value = true
        } else {
            controlUnitAction(quantity, categoryNames, onValid)
        }
    }

    /**
     * Records the row and sends the item's current quantity (null counts as 0) to the cart.
     */
    fun updateCartItem(
        plpItem: PlpItem,
        position: Int,
        cartViewModel: CartViewModel,
        highDemandViewModel: MyShoppingHighDemandViewModel,
        appsFlyerTracker: AppsFlyerTracker
    ) {
        selectedIndex = position
        cartViewModel.updateItemQuantity(OrderItem(plpItem.itemId ?: "", plpItem.quantity ?: 0, plpItem.sellerId ?: ""), false)
    }

    /** Set when the food home opens the cart; the food home refreshes the cart once back and clears it. */
    val returningFromCart = MutableLiveData<Boolean?>()

    /**
     * A static-style entry point that forwards to the instance's searchProducts.
     */
    companion object {
        fun searchProducts(model: MyShoppingPLPViewModel, isNewSearch: Boolean, keyWord: String, link: String, map: String) =
            model.searchProducts(isNewSearch, keyWord, link, map)
    }
}
