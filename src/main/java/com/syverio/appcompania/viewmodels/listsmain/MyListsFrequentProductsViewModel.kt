/*
 * Backs a product list screen. It loads products from three search variants (category, collection,
 * sub-category) and from paged usual orders, and maps each Product to a PlpItem appended to
 * plpItems. The new indexes go into positionsToAdd, and setUpProductsAdapter later hands them to
 * the products adapter and clears them. Search outcomes reach the view as LiveData pairs of
 * "ResultsFound" or "ErrorFound" plus a coverage flag. A cart add runs addItemToCart, then
 * validateSalesChannelAndAdd, which lines up the cart's sales channel with the item's before
 * adding. A guest restriction can defer the add behind showCartDialog and retryAction. Firestore
 * registrations made in init and the mainScope coroutines are released in onCleared.
 */
package com.syverio.appcompania.viewmodels.listsmain

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import com.syverio.appcompania.models.localorderform.LocalOrderForm
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.PlpCategoriesItem
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.BaseViewModel2
import unnamed.CardDetailsObserver
import unnamed.CartActionObserver
import unnamed.PlpCategoriesAdapter as CategoriesAdapter
import unnamed.ControlUnitViewModel
import unnamed.SearchCategoryProducts as FacetsSearch
import unnamed.FooterAdapter
import unnamed.GetUsualOrdersUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.ListNavigationObserver
import unnamed.LoaderHelper
import unnamed.OnConfigFailureListener
import unnamed.OnConfigSuccessListener
import unnamed.OrderItem
import unnamed.PlaceholderAdapter
import unnamed.Product
import unnamed.ProductViewHolder
import unnamed.StateFactory as ProductsAdapter
import unnamed.SearchCategoryProducts as ProductsSearch
import unnamed.ProfileDataJsonUseCase
import unnamed.PuntosColombiaObserver
import unnamed.SelectionCallback
import unnamed.SelectionObserver
import unnamed.StorageDataHelper
import unnamed.TicketsListener

/**
 * Usual-order pages come back through onUsualOrdersResult as the GetUsualOrdersUseCase.Listener.
 * cartViewModel, accessToken and iaccessToken are lateinit. They must be assigned before that
 * callback or any search runs, or the access throws UninitializedPropertyAccessException.
 */
class MyListsFrequentProductsViewModel(
    app: Application, private val controlUnitViewModel: ControlUnitViewModel,
    private val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase,
    private val getUsualOrdersUseCase: GetUsualOrdersUseCase,
    private val getProfileDataJsonUseCase: ProfileDataJsonUseCase
) : BaseViewModel2(app), GetUsualOrdersUseCase.Listener {
    /**
     * Index in plpItems of the item most recently sent to the cart, taken from indexOfItem. It is
     * -1 when no item with that id is listed. refreshSelectedItem redraws this row.
     */
    private var positionIndex: Int = 0

    var isLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    var errorLiveData: MutableLiveData<String> = MutableLiveData()
    var hasErrorLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var categoriesStateLiveData: MutableLiveData<CategoriesAdapter> = MutableLiveData()
    var adapterLiveData: MutableLiveData<ProductsAdapter> = MutableLiveData()
    /**
     * Starts with four dummy entries. showSkeleton swaps them for four or for none.
     */
    val filterAdapter = PlaceholderAdapter(listOf(1, 2, 3, 4))
    val spanLiveData = MutableLiveData<LayoutManager>()
    val headerLiveData: MutableLiveData<FooterAdapter> = MutableLiveData()
    var categoriesItems: ArrayList<PlpCategoriesItem> = ArrayList()
    var plpItems: ArrayList<PlpItem> = ArrayList()
    var searchCategoryProducts: ProductsSearch = ProductsSearch()
    /**
     * Indexes appended to plpItems but not yet given to the adapter. setUpProductsAdapter flushes
     * this list and then empties it.
     */
    var positionsToAdd: ArrayList<Int> = arrayListOf<Int>()
    /**
     * Indexes waiting to be removed from the adapter. They are flushed after the additions by
     * setUpProductsAdapter.
     */
    var positionsToRemove: ArrayList<Int> = arrayListOf<Int>()
    var facets: FacetsSearch = FacetsSearch()
    val facetsLoaded: MutableLiveData<Boolean> = MutableLiveData()
    val totalQuantityLiveData: MutableLiveData<Int> = MutableLiveData()
    val productsSearchResult: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    val productsAvailable: MutableLiveData<Boolean> = MutableLiveData()
    val collectionResult: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    var searchText: String? = null
    val isSearching: MutableLiveData<Boolean> = MutableLiveData()
    val isLoadingSubCategories: MutableLiveData<Boolean> = MutableLiveData()
    val subCategoryResult: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    val errorPair: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    val emptyListsState: MutableLiveData<Boolean> = MutableLiveData()
    val addItemLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val errorState: MutableLiveData<Boolean> = MutableLiveData()
    private val flagSelected = MutableLiveData<Boolean>()
    val pendingOrderLiveData = MutableLiveData<OrderItems>()


    /**
     * Only declared here. addCategoryTerms uses a local with the same name instead.
     */
    private var selectedCategory: String? = null
    private var loadingState: MutableLiveData<Boolean> = MutableLiveData()
    private var pageState: MutableLiveData<Int> = MutableLiveData()
    private var showErrorLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var clusterText: String? = null
    /**
     * Set to true by setUpCategoriesAdapter.
     */
    private var isUsualOrders = false
    private var isFirstLoad = true
    private var partnerOffer: PartnerOffer? = null
    var searchTextValue: String = ""
    val selectionCallback: SelectionCallback<Int, List<String>, () -> Unit, Unit>
    lateinit var cartViewModel: CartViewModel
    val showCoverageDialog: MutableLiveData<Boolean> = MutableLiveData()
    private lateinit var orderItem: OrderItem
    /**
     * Sort key passed unchanged to every searchProducts call.
     */
    var orderBy: String = "OrderByScoreDESC"
    /**
     * Field list used only by the collection search. The category searches pass their own literal
     * lists instead.
     */
    var clusterIds: String = "productClusterIds"
    val showCartDialog: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * A SupervisorJob lets one failed child coroutine end without cancelling its siblings in
     * mainScope. onCleared cancels this job, which stops every coroutine started in mainScope.
     */
    private var viewModelJob: CompletableJob = SupervisorJob()
    /**
     * Separate from viewModelScope and bound to the main thread. The search bodies and their
     * callbacks therefore run on Main even when launched from an IO coroutine.
     */
    val mainScope = CoroutineScope(viewModelJob + Dispatchers.Main)
    val showAddCartMessage = MutableLiveData<Boolean>()
    private var holders: ArrayList<ProductViewHolder> = ArrayList()
    val searchTermLiveData = MutableLiveData<String>()
    /**
     * Grows with every addCategoryTerms call and is never cleared here. distinctCategoryTerms
     * removes repeats when it is read.
     */
    private var selectedTerms = ArrayList<String>()
    /**
     * Categories of the last item passed to addItemToCart. isRestrictedForGuest checks them.
     */
    private var categoryNames: List<String> = emptyList()
    val pageLiveData = MutableLiveData<String>()
    val initialStateFlag = MutableLiveData<Boolean?>(null)
    val cartViewModelFlag = MutableLiveData(false)
    val emptyStateFlag = MutableLiveData(false)
    private val application = app
    lateinit var accessToken: String
    lateinit var iaccessToken: String
    lateinit var storageDataHelper: StorageDataHelper
    lateinit var observerOnCategorySelected: Observer<Int>
    lateinit var observerOnValidateCoverage: Observer<Boolean>
    lateinit var observerOnMyListsClicked: Observer<Int>
    lateinit var observerOnCardDetailsClicked: Observer<Int>
    lateinit var observerOnPuntosColombiaDetailsClicked: Observer<Boolean>
    lateinit var observerPayOnlyWithPuntosColombia: Observer<Boolean>
    lateinit var observerAddCartAction: Observer<() -> Unit>

    lateinit var observerOnLastHolder: Observer<ProductViewHolder>
    private var salesChannel: Int = 0
    private var isInternationalFlag = false
    private var hasCoverageFlag = false
    private var hasPuntosFlag: Boolean = false
    private var isLoadingMore = false
    /**
     * validateSalesChannelAndAdd may switch the cart to another sales channel only while this is
     * 0. loadSalesChannel resets it to 0 when the stored channel cannot be read.
     */
    private var salesChannelLock = 0
    private var categoryIndex = 0

    /**
     * Position of the last tapped item. requiredSalesChannel indexes plpItems with it, so it must
     * stay within plpItems.
     */
    private var selectedIndex = 0
    private var ticketsRegistration: ListenerRegistration? = null
    /**
     * Closure that repeats the whole sales-channel check and add for an item held back by the
     * guest restriction.
     */
    private var retryAction: (() -> Unit)? = null
    /** Set when the lists host is to open on its frequent-products tab. */
    var showFrequentTab = false

    /** The user's usual products (GetUsualOrdersUseCase); they come back in onUsualOrdersResult. */
    fun loadUsualOrders() = getUsualOrdersUseCase.execute(this)

    /**
     * Both Firestore calls are wrapped so that any exception while registering is only logged and
     * construction still finishes. The snapshot registration is kept so onCleared can remove it.
     */
    init {
        try {
            // One-shot read of the appConfig/addCartTimeControl document. The outcome goes to the
            // success and failure listener objects.
            FirebaseFirestore.getInstance().collection("appConfig")
                .document("addCartTimeControl")
                .get()
                .addOnSuccessListener(
                    OnConfigSuccessListener(this, 4)
                )
                .addOnFailureListener(OnConfigFailureListener.INSTANCE)
        } catch (exception: Exception) {
            Log.d("ViewModel", "error firebase")
        }

        try {
            ticketsRegistration = FirebaseFirestore.getInstance()
                .collection("nativeTicketsMessages")
                .addSnapshotListener(
                    TicketsListener(
                        this,
                        1
                    )
                )
        } catch (exception: Exception) {
            Log.d("ViewModel", "error firebase")
        }

        // Observers are built once here and attached later to the adapters' LiveData with
        // observeForever.
        observerOnCategorySelected = SelectionObserver(this, 0)

        observerOnValidateCoverage = CartActionObserver(this, 0)

        observerOnMyListsClicked = ListNavigationObserver(this, 0)

        observerOnCardDetailsClicked = CardDetailsObserver(this, 6)

        observerOnPuntosColombiaDetailsClicked = PuntosColombiaObserver(this, 1)

        observerPayOnlyWithPuntosColombia = SelectionObserver(this, 1)

        observerAddCartAction = CartActionObserver(this, 1)

        observerOnLastHolder = ListNavigationObserver(this, 1)

        // The initial value is set directly on the main thread.
        flagSelected.value = false

        // Assigned inside init because the property is a val declared without a value.
        // setUpProductsAdapter passes it to the products adapter.
        selectionCallback = controlUnitViewModel.provideSelectionCallback()
    }

    /**
     * The adapter is built and wired only on the first call. Later calls just flush the pending
     * additions and removals. Any exception in the body is swallowed, which also discards the
     * pending positions left from that call.
     */
    fun setUpProductsAdapter(holderListener: ProductViewHolder.Listener) {
        try {
            if (adapterLiveData.value == null) {
                // Built on plpItems itself, so later appends to that list are what the adapter
                // shows once their indexes are flushed.
                val adapter = ProductsAdapter(
                    plpItems,
                    "",
                    errorLiveData.value ?: "",
                    selectionCallback,
                    0,
                    holderListener = holderListener
                )
                adapterLiveData.value = adapter
                headerLiveData.value?.let {
                    it.showLoading = isLoadingMore
                }
                // observeForever has no lifecycle owner, so these observers stay attached to the
                // adapter's LiveData for as long as it lives.
                adapter.myListsClicked.observeForever(observerOnMyListsClicked)
                adapter.cardDetailsClicked.observeForever(observerOnCardDetailsClicked)
                adapter.puntosColombiaDetailsClicked.observeForever(observerOnPuntosColombiaDetailsClicked)
                adapter.payOnlyWithPuntosColombia.observeForever(observerPayOnlyWithPuntosColombia)
                adapter.lastHolder.observeForever(observerOnLastHolder)
                adapter.addCartAction.observeForever(observerAddCartAction)
                adapter.validateCoverage.observeForever(observerOnValidateCoverage)
                // Adapter and search share the same result limit
                adapter.maxResults = 136
                searchCategoryProducts.maxResults = 136
            }
            // Additions run before removals. The adapter must exist here, because the !! throws
            // otherwise and the catch would swallow it.
            if (positionsToAdd.size != 0) {
                adapterLiveData.value!!.addItems(positionsToAdd)
            }
            if (positionsToRemove.size != 0) {
                adapterLiveData.value!!.removeItems(positionsToRemove)
            }
            // Cleared even when the lists were empty, so each index is flushed at most once.
            positionsToAdd.clear()
            positionsToRemove.clear()
        } catch (exception: Exception) {
            // Nothing to do
        }
    }

    /**
     * Records the tapped item's categories, index and position, then runs the sales-channel check
     * and cart add. The holder is redrawn afterwards whatever the outcome.
     */
    fun addItemToCart(
        item: PlpItem,
        position: Int,
        cartViewModel: CartViewModel,
        holder: ProductViewHolder
    ) {
        // A null item or seller id becomes an empty string. The quantity starts at 0, which
        // isRestrictedForGuest reads as not yet in the cart.
        val newOrderItem = OrderItem(item.itemId ?: "", 0, item.sellerId ?: "")
        // The tracking event reports a copy with quantity 1 and leaves the listed item unchanged.
        val cartItem = item.copy(quantity = 1)
        holder.trackEvent(cartItem, position, "af_add_to_cart")
        categoryNames = cartItem.categories ?: emptyList()
        positionIndex = indexOfItem(newOrderItem)
        // Must be set before validateSalesChannelAndAdd, because requiredSalesChannel reads
        // plpItems at this index.
        selectedIndex = position
        validateSalesChannelAndAdd(newOrderItem, cartViewModel)
        // Only an explicit true posts the message. Null or false posts nothing.
        if (cartItem.payOnlyWithPuntosColombia == true) {
            showAddCartMessage.postValue(true)
        }
        holder.refresh()
    }

    /**
     * Runs the facet request in mainScope. The surrounding try only catches failures in starting
     * the coroutine, not in the request itself.
     */
    fun getCategoryFacets() {
        try {
            mainScope.launch {
                facets.getFacets(
                    iaccessToken,
                    accessToken,
                    searchTextValue,
                    "",
                    { categories ->
                        categoriesItems.clear()
                        addAllCategoriesItem()
                        categoriesItems.addAll(categories)
                        facetsLoaded.postValue(true)
                    },
                    {
                        facetsLoaded.postValue(false)
                    }
                )
            }
        } catch (exception: Exception) {
            facetsLoaded.postValue(false)
        }
    }

    /**
     * The outer IO coroutine only starts a main-thread coroutine and then ends. The
     * CoroutineExceptionHandler covers exceptions thrown inside that inner coroutine, such as from
     * the use cases, which the surrounding try never sees because launch returns at once.
     */
    fun getCategoryProducts(cartViewModel: CartViewModel) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                mainScope.launch(CoroutineExceptionHandler { _, _ ->
                    productsSearchResult.postValue(Pair("ErrorFound", false))
                }) {
                    // The coverage flag is passed to the search and also returned to the view in
                    // the success pair.
                    val hasCoverage = getHasCoverageForBuyAndPickupUseCase.execute(application)
                    val profileData = getProfileDataJsonUseCase.execute()

                    // Requests the next window from startIndex() to endIndex() with the category-1
                    // and category-2 fields. The callbacks run on mainScope's thread.
                    searchCategoryProducts.searchProducts(
                        iaccessToken,
                        accessToken,
                        searchTextValue,
                        "",
                        searchCategoryProducts.startIndex(),
                        searchCategoryProducts.endIndex(),
                        orderBy,
                        "",
                        "category-1,category-2",
                        hasCoverage,
                        profileData,
                        {
                            val list = it.products
                            // The order form is read before the items are built and restored after
                            // them, so the cart's form ends this batch as it was before mapping.
                            val form: LocalOrderForm = cartViewModel.getLocalOrderForm()

                            // Only this batch's indexes are kept. For example, 20 items added and
                            // then 10 more leaves ten indexes, 20 to 29, for the adapter.
                            positionsToAdd.clear()

                            for (index in list.indices) {
                                // Kept in a field, so after the loop it holds the last product's
                                // offer, or null.
                                partnerOffer = list[index].partnerOffer?.let { offer ->
                                    PartnerOffer(offer.id, offer.name, offer.logo)
                                }

                                val plpItem = PlpItem.fromProductAndCartViewModel(
                                    list[index],
                                    cartViewModel,
                                    partnerOffer
                                )

                                plpItems.add(plpItem)
                                positionsToAdd.add(
                                    plpItems.indexOf(plpItem)
                                )
                            }

                            // Passes this batch's size and the reported total to the search
                            // object's paging. The !! throws if the response carries no total.
                            searchCategoryProducts.updatePagination(list.size, it.total!!)
                            cartViewModel.restoreLocalOrderForm(form)
                            productsSearchResult.postValue(Pair("ResultsFound", hasCoverage))
                        },
                        {
                            productsSearchResult.postValue(Pair("ErrorFound", false))
                        }
                    )
                }
            } catch (exception: Exception) {
                productsSearchResult.postValue(Pair("ErrorFound", false))
            }
        }
    }

    /**
     * The returned Job is the outer IO coroutine. It completes once the inner launch has started,
     * not when the search finishes.
     */
    fun getCollectionProducts(cartViewModel: CartViewModel): Job = viewModelScope.launch(
        Dispatchers.IO
    ) {
        try {
            mainScope.launch {
                val hasCoverage = getHasCoverageForBuyAndPickupUseCase.execute(application)
                val profileData = getProfileDataJsonUseCase.execute()

                // Same flow as the category search, but the field list is clusterIds and the
                // outcome goes to collectionResult.
                searchCategoryProducts.searchProducts(
                    iaccessToken,
                    accessToken,
                    searchTextValue,
                    "",
                    searchCategoryProducts.startIndex(),
                    searchCategoryProducts.endIndex(),
                    orderBy,
                    "",
                    clusterIds,
                    hasCoverage,
                    profileData,
                    {
                        val list = it.products
                        val form: LocalOrderForm = cartViewModel.getLocalOrderForm()
                        // Only the collection search records category terms from its products.
                        addCategoryTerms(list)
                        positionsToAdd.clear()

                        for (index in list.indices) {
                            partnerOffer = list[index].partnerOffer?.let { offer ->
                                PartnerOffer(offer.id, offer.name, offer.logo)
                            }

                            val plpItem = PlpItem.fromProductAndCartViewModel(
                                list[index],
                                cartViewModel,
                                partnerOffer
                            )

                            plpItems.add(plpItem)
                            positionsToAdd.add(
                                plpItems.indexOf(plpItem)
                            )
                        }

                        searchCategoryProducts.updatePagination(list.size, it.total!!)
                        cartViewModel.restoreLocalOrderForm(form)
                        collectionResult.postValue(Pair("ResultsFound", hasCoverage))
                    },
                    {
                        collectionResult.postValue(Pair("ErrorFound", false))

                    })
            }
        } catch (exception: Exception) {
            collectionResult.postValue(Pair("ErrorFound", false))
        }
    }

    /**
     * Same flow as the collection search, with the category-1 to category-3 fields. The result
     * goes to subCategoryResult.
     */
    fun getSubCategoryProducts(cartViewModel: CartViewModel): Job = viewModelScope.launch(
        Dispatchers.IO
    ) {
        try {
            mainScope.launch {
                val hasCoverage = getHasCoverageForBuyAndPickupUseCase.execute(application)
                val profileData = getProfileDataJsonUseCase.execute()

                searchCategoryProducts.searchProducts(
                    iaccessToken,
                    accessToken,
                    searchTextValue,
                    "",
                    searchCategoryProducts.startIndex(),
                    searchCategoryProducts.endIndex(),
                    orderBy,
                    "",
                    "category-1,category-2,category-3",
                    hasCoverage,
                    profileData,
                    {
                        val list = it.products
                        val form: LocalOrderForm = cartViewModel.getLocalOrderForm()
                        // As in the other searches, the earlier pending indexes are discarded
                        // before this batch's indexes are recorded.
                        positionsToAdd.clear()

                        for (index in list.indices) {
                            partnerOffer = list[index].partnerOffer?.let { offer ->
                                PartnerOffer(offer.id, offer.name, offer.logo)
                            }

                            val plpItem = PlpItem.fromProductAndCartViewModel(
                                list[index],
                                cartViewModel,
                                partnerOffer
                            )

                            plpItems.add(plpItem)
                            positionsToAdd.add(
                                plpItems.indexOf(plpItem)
                            )
                        }

                        searchCategoryProducts.updatePagination(list.size, it.total!!)
                        cartViewModel.restoreLocalOrderForm(form)
                        subCategoryResult.postValue(Pair("ResultsFound", hasCoverage))
                    },
                    {
                        subCategoryResult.postValue(Pair("ErrorFound", false))
                    })
            }
        } catch (exception: Exception) {
            subCategoryResult.postValue(Pair("ErrorFound", false))
        }
    }

    /**
     * Linear scan that returns the first plpItems index whose itemId equals the order item's id,
     * or -1. For example, ids A, B, C and id C give 2.
     */
    fun indexOfItem(orderItem: OrderItem): Int {
        var index = 0
        for (item in plpItems) {
            if (item.itemId == orderItem.id) {
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Called by GetUsualOrdersUseCase for each page. An error page is handled like an empty one.
     * Unlike the searches, this does not clear positionsToAdd, so indexes from several pages can
     * pile up until setUpProductsAdapter flushes them.
     */
    override fun onUsualOrdersResult(
        products: List<Product>,
        hasMorePages: Boolean,
        isFirstPage: Boolean,
        hasError: Boolean
    ) {
        // With an error, the products are ignored and the empty branch below decides what the view
        // shows.
        val list = if (hasError) emptyList() else products
        val orderForm: LocalOrderForm = cartViewModel.getLocalOrderForm()
        addCategoryTerms(list)
        var localOrderItem: PlpItem?

        if (list.isNotEmpty()) {
            for (index in list.indices) {

                val offer = list[index].partnerOffer?.let { offerData ->
                    PartnerOffer(offerData.id, offerData.name, offerData.logo)
                }

                val plpItem = PlpItem.fromProductAndCartViewModel(
                    list[index],
                    cartViewModel,
                    offer
                )

                // Reset for each product so the duplicate check below sees only this product's
                // match.
                localOrderItem = null

                // Products already listed, matched by itemId, are skipped. For example, plpItems
                // with A and B plus a page of A and C appends only C, at index 2.
                for (i in plpItems) {
                    if (i.itemId == plpItem.itemId) {
                        localOrderItem = i
                        break
                    }
                }

                if (localOrderItem == null) {
                    plpItems.add(plpItem)
                    positionsToAdd.add(
                        plpItems.indexOf(plpItem)
                    )
                }
            }

            cartViewModel.restoreLocalOrderForm(orderForm)
            productsAvailable.postValue(true)

        } else {
            // An empty first page shows the list error. An empty later page shows the empty-lists
            // state.
            if (isFirstPage) {
                showListError(true)
            } else {
                showEmptyStateLists(true)
            }
        }

        // The loading footer stays visible only while the use case reports more pages.
        headerLiveData.value?.let {
            it.showLoading = hasMorePages
            it.notifyDataSetChanged()
        }
    }

    /**
     * Appends one term per product, even when the term repeats. A product with no categories adds
     * an empty term.
     */
    fun addCategoryTerms(categories: List<Product>) {
        if (categories.isNotEmpty()) {
            for (sellerItem in categories) {
                // The third segment of the longest category path, if there is one
                val categoryName = longestString(sellerItem.categories)
                val splitName = categoryName.split("/")
                val selectedCategory = if (splitName.size > 2) splitName[2] else longestString(splitName)
                selectedTerms.add(selectedCategory)
            }
        }
    }

    /**
     * Creates a fresh helper and parses the stored channel as an Int. When it is missing or not
     * numeric, salesChannel keeps its old value and the lock is reset to 0.
     */
    fun loadSalesChannel() {
        try {
            storageDataHelper = StorageDataHelper(application)
            salesChannel = storageDataHelper.getData("salesChannel").toInt()
        } catch (exception: Exception) {
            salesChannelLock = 0
        }
    }

    /**
     * Preselects the category whose name equals errorLiveData's value. With no match,
     * categoryIndex keeps its previous value, 0 at first. Each call builds a new adapter and
     * attaches the same observer to it forever.
     */
    fun setUpCategoriesAdapter() {
        isUsualOrders = true
        for (i in categoriesItems.indices) {
            if (categoriesItems[i].categoryName == errorLiveData.value) {
                categoryIndex = i
                break
            }
        }
        val state = CategoriesAdapter(categoriesItems)
        state.selectedPosition = categoryIndex
        categoriesStateLiveData.value = state
        state.categorySelected.observeForever(observerOnCategorySelected)
        state.notifyDataSetChanged()
    }

    // Guest users may not add liquor products that are not yet in the cart
    fun isRestrictedForGuest(categories: List<String>?): Boolean {
        // Reads the loggedGuestUser flag from the private "data" preferences, false when absent.
        val isGuestUser =
            application.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getBoolean("loggedGuestUser", false)

        // Case-insensitive match on LICORES in any category. orderItem is lateinit, so a guest
        // with a matching category reaches the quantity check only after
        // validateSalesChannelAndAdd has set it, or the call throws.
        return if (isGuestUser
            &&
            (categories != null) &&
            categories.filter { it.uppercase(Locale.getDefault()).contains("LICORES") }.isNullOrEmpty().not()
            &&
            orderItem.quantity == 0
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Redraws the row at positionIndex. Any exception from the adapter is swallowed.
     */
    fun refreshSelectedItem() {
        try {
            adapterLiveData.value?.notifyItemChanged(positionIndex)
        } catch (exception: Exception) {
            // Nothing to do
        }
    }

    /**
     * Returns the terms in first-seen order without repeats. For example, b, c, b gives b, c.
     */
    fun distinctCategoryTerms(): List<String> {
        return selectedTerms.distinct()
    }

    /**
     * The strict comparison keeps the first of equal-length strings. For example, ab, cd, e gives
     * ab. A null or empty list gives "".
     */
    fun longestString(categories: List<String>?): String {
        if (categories == null) return ""
        var maxLength = -1
        var biggest = ""

        for (category in categories) {
            if (category.length > maxLength) {
                biggest = category
                maxLength = category.length
            }
        }

        return biggest
    }

    /**
     * Count 0 for the "Todas" entry. It is added first in every rebuild of the categories list.
     */
    fun addAllCategoriesItem() {
        val categoryItem = PlpCategoriesItem("Todas", 0)
        categoriesItems.add(categoryItem)
    }

    /**
     * Posts the flag, resets the categories to just "Todas", rebuilds their adapter and hides the
     * loader.
     */
    fun showListError(showListErrorMessage: Boolean) {
        cartViewModelFlag.postValue(showListErrorMessage)
        categoriesItems.clear()
        addAllCategoriesItem()
        setUpCategoriesAdapter()
        LoaderHelper.hide(application)
    }

    /**
     * Same reset as showListError, but it posts to emptyStateFlag instead of cartViewModelFlag.
     */
    fun showEmptyStateLists(showStateEmptyLists: Boolean) {
        Log.d("EmptyState::", "showEmptyStateLists $showStateEmptyLists")
        emptyStateFlag.postValue(showStateEmptyLists)
        categoriesItems.clear()
        addAllCategoriesItem()
        setUpCategoriesAdapter()
        LoaderHelper.hide(application)
    }

    fun showSkeleton(isAccessoryAvailable: Boolean) {
        val data = if (isAccessoryAvailable) listOf(1, 2, 3, 4) else emptyList()
        filterAdapter.items = data
        filterAdapter.notifyDataSetChanged()
    }

    // International sellers use sales channel 2, everyone else channel 1
    fun requiredSalesChannel(): Int {
        // For example, an empty list gives 1. If plpItems[selectedIndex] has isInternationalSeller
        // true, the result is 2. A null or false value gives 1.
        return if (plpItems.size > 0 && plpItems[selectedIndex].isInternationalSeller == true) 2 else 1
    }

    /**
     * Stores the order item in both view models, then decides whether the cart's sales channel can
     * serve it. For example, with a current channel of 1, an international item that needs 2, and
     * a lock of 0, the cart switches to 2, "2" is saved, and the item is added.
     */
    fun validateSalesChannelAndAdd(orderItem: OrderItem, cartViewModel: CartViewModel) {
        var sellerChange = false

        cartViewModel.orderItem = orderItem
        this.orderItem = orderItem

        val currentSaleChannel = cartViewModel.currentSalesChannel()
        val newSalesChannel = requiredSalesChannel()

        // Re-created on every call, so storage does not rely on loadSalesChannel having run.
        storageDataHelper = StorageDataHelper(application)

        // The cart may only switch to the item's sales channel while salesChannelLock is 0
        when {
            // When the channels already match, the current one is saved again and the add may go
            // ahead without a switch.
            currentSaleChannel == newSalesChannel -> {
                storageDataHelper.saveData("salesChannel", currentSaleChannel.toString())
                sellerChange = true
            }

            salesChannelLock == 0 -> {
                cartViewModel.updateSalesChannel(newSalesChannel)
                storageDataHelper.saveData("salesChannel", newSalesChannel.toString())
                sellerChange = true
            }
        }

        when {
            // The guest check runs after any channel switch and save. When it blocks, the add is
            // parked in retryAction and the view is asked to show the cart dialog instead.
            sellerChange -> {
                if (isRestrictedForGuest(categoryNames)) {
                    retryAction = { validateSalesChannelAndAdd(orderItem, cartViewModel) }
                    showCartDialog.postValue(true)
                } else {
                    cartViewModel.addToCart(orderItem, false)
                }
            }

            salesChannelLock == 0 -> {
                if (isRestrictedForGuest(categoryNames)) {
                    retryAction = { validateSalesChannelAndAdd(orderItem, cartViewModel) }
                    showCartDialog.postValue(true)
                } else {
                    cartViewModel.updateSalesChannel(requiredSalesChannel())
                    cartViewModel.addToCart(orderItem, false)
                }
            }

            else -> {
                // Reached when the channels differ and the lock is not 0. This uses setValue, so
                // the method must run on the main thread.
                errorState.value = true
                refreshSelectedItem()
            }
        }
    }

    /**
     * Stops all coroutines in mainScope and detaches the Firestore snapshot listener registered in
     * init.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
        ticketsRegistration?.remove()
    }

}
