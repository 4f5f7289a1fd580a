/*
 * Holds the state of one shopping list's detail screen: many LiveData flags, the rows in
 * productCopy, and the selection's count and units. Construction sets up the catalog cache and
 * subscribes to a Firestore collection whose messages replace messageState. It also registers
 * permanent observers on listState's events and takes a quantity setter from controlUnitViewModel.
 * toggleSelection and selectAll keep selectedItemsCount and selectedItemsTotal in step with each
 * row's selected flag. addSelectedToCart turns the selected rows into order items for the local
 * order form. The nested Factory builds the view model from the fragment's arguments, and
 * onCleared detaches the Firestore listener.
 */
package com.syverio.appcompania.viewmodels.lists

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import android.util.Log
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import repository.cart.CartRepository
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CartHelper
import unnamed.ControlUnitViewModel
import unnamed.GetListUseCase
import unnamed.GetShowNewFoodHomeUseCase
import unnamed.ListDetailRepository
import unnamed.ListDetailFooterAdapter
import unnamed.ListDetailFragmentArgs
import unnamed.ListDetailHeaderAdapter
import unnamed.ListDetailProductsAdapter
import unnamed.ListOptionsState
import unnamed.AddItemsToLocalOrderUseCase
import unnamed.CartError
import unnamed.CartResponse
import unnamed.ControlUnitRepository
import unnamed.OrderFormRepository
import unnamed.ListState
import unnamed.MessageState
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import unnamed.OrderItem
import unnamed.Product
import unnamed.ServiceError
import unnamed.StorageDataHelper

/**
 * The id and name arguments only seed listId and listName; the fragment's ListDetailFragmentArgs
 * supplies them through Factory.
 */
class ListDetailViewModel(
    private val app: Application,
    id: String,
    name: String,
    private val controlUnitViewModel: ControlUnitViewModel,
    private val getListUseCase: GetListUseCase,
    private val getShowNewFoodHomeUseCase: GetShowNewFoodHomeUseCase
) : BaseViewModel(app) {

    private val isRefreshing = MutableLiveData<Boolean>()
    private val listItems = ArrayList<Any>()
    val isEditMode = MutableLiveData(false)
    private val isShareMode = MutableLiveData(false)
    private val productCount = MutableLiveData(0)
    private val isContentVisible = MutableLiveData(true)
    private val showErrorState = MutableLiveData<Boolean>()
    private val showContentState = MutableLiveData<Boolean>()
    private val isAddToCartEnabled = MutableLiveData(false)
    private val isSelectionEnabled = MutableLiveData(false)
    private val productList = MutableLiveData<List<ProductDetailLists>>()
    private val isAllSelectedEnabled = MutableLiveData(false)
    /**
     * Number of rows currently ticked; toggleSelection moves it by one each way, and selectAll
     * counts only rows that were not ticked yet.
     */
    private val selectedItemsCount = MutableLiveData(0)
    /**
     * Sum of the ticked rows' amount (units, not prices); for example ticking rows of 2 and 3
     * units gives 5.
     */
    private val selectedItemsTotal = MutableLiveData(0)
    private val showAddedToCartMessage = MutableLiveData<Boolean>()
    private val isSearchVisible = MutableLiveData<Boolean>()
    private val isProgressVisible = MutableLiveData<Boolean>()
    private val isSnackbarVisible = MutableLiveData<Boolean>()
    private val isDialogVisible = MutableLiveData<Boolean>()
    private val enteredText = MutableLiveData("")
    private val listTitle = MutableLiveData("")
    val isListEmpty = MutableLiveData<Boolean>()
    private val isDeleteEnabled = MutableLiveData<Boolean>()
    private val showPrices = MutableLiveData(false)
    private val isSelectionAll = MutableLiveData<Boolean>()
    private val isSelectionMode = MutableLiveData<Boolean>()
    private val progressText = MutableLiveData("")
    private val isDeleteDialogVisible = MutableLiveData<Boolean>()
    private val isEditDialogVisible = MutableLiveData<Boolean>()
    private val isLoginDialogVisible = MutableLiveData<Boolean>()
    var selectedItemPosition = -1
    var productsCopy = arrayListOf<ProductDetailLists>()
    var productCopy = arrayListOf<ProductDetailLists>()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var excludedProductIds: List<String>

    /**
     * Starts empty; its itemSelected, itemRemoved, itemAdded, itemSubtracted and itemClicked
     * events are observed from init onward.
     */
    private val listState = ListState(
        listItem = arrayListOf(),
        lastAdded = ""
    )

    /**
     * Its messageItem is replaced by each matching message that arrives through the Firestore
     * listener set up in init.
     */
    private val messageState = MessageState(
        messageItem = listOf("message1")
    )

    private val optionsState: ListOptionsState = ListOptionsState(
        option = listOf(1)
    )

    /**
     * Assigned from outside the class; loadCartCount reads it inside a catch-all, so an unassigned
     * helper there ends in the catch rather than a crash.
     */
    lateinit var storageDataHelper: StorageDataHelper
    private val cartHelper: CartHelper = CartHelper(app)
    private val onCartCountChanged = MutableLiveData<Int>()
    private val productIdArrList = arrayListOf<String>()
    private val editingState = MutableLiveData<Boolean>()
    private val catalogRepository = CatalogRepository()
    private val cartRepository = CartRepository()
    private val orderItems = arrayListOf<OrderItem>()
    private val signBackInProgress = MutableLiveData<Boolean>()

    val listName = MutableLiveData<String>()
    val listId = MutableLiveData<String>()
    lateinit var listaId: String
    lateinit var nombreLista: String
    var isListModified = false

    // list item events are observed for the lifetime of the view model
    private val itemSelectedObserver: Observer<Any?>
    private val itemRemovedObserver: Observer<Any?>
    private val itemAddedObserver: Observer<Any?>
    private val itemSubtractedObserver: Observer<Any?>
    private val itemClickedObserver: Observer<Any?>
    private val setQuantity: (Int, List<String>, () -> Unit) -> Unit

    companion object {
        /**
         * Switches the screen to its error state: it hides progress and the empty state, shows the
         * error and disables delete. postValue lets a background callback call it.
         */
        fun showError(model: ListDetailViewModel, errors: List<ServiceError>) {
            model.isProgressVisible.postValue(false)
            model.isListEmpty.postValue(false)
            model.showErrorState.postValue(true)
            model.isDeleteEnabled.postValue(false)
        }
    }

    /**
     * Kept so onCleared can detach the listener; it stays null if the Firestore setup below threw.
     */
    private var messagesRegistration: ListenerRegistration? = null

    init {
        catalogRepository.setupCache(CacheConfig(app))
        // FirebaseFirestore.getInstance throws IllegalStateException when Firebase is not
        // initialized; the catch logs it and construction goes on without the listener.
        try {
            val db = FirebaseFirestore.getInstance()
            val messagesRef = db.collection("nativeTicketsMessages")
            messagesRegistration = messagesRef.addSnapshotListener { snapshots, exception ->
                if (exception != null) return@addSnapshotListener
                // Only ADDED changes are read. Firestore reports every existing document as ADDED
                // in the first snapshot, so the last matching document of that batch is the one
                // left in messageState.
                snapshots?.documentChanges?.forEach { change ->
                    if (change.type == DocumentChange.Type.ADDED) {
                        val data = change.document.data
                        val message = data["messageAndroid"] as? String
                        // Needs context "messageList" and a String in messageAndroid; the as? cast
                        // turns any other type into null, and such documents are skipped.
                        if (data["context"] == "messageList" && message != null) {
                            messageState.messageItem = listOf(message)
                            messageState.notifyChange()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d("ViewModel", "error firebase")
        }
        // setValue has to run on the main thread, which holds when the factory creates the view
        // model there.
        listId.value = id
        listName.value = name
        // The observers have empty bodies. observeForever ties them to no lifecycle, so they stay
        // registered on listState until explicitly removed.
        itemSelectedObserver = Observer { }
        listState.itemSelected.observeForever(itemSelectedObserver)
        itemRemovedObserver = Observer { }
        listState.itemRemoved.observeForever(itemRemovedObserver)
        itemAddedObserver = Observer { }
        listState.itemAdded.observeForever(itemAddedObserver)
        itemSubtractedObserver = Observer { }
        listState.itemSubtracted.observeForever(itemSubtractedObserver)
        itemClickedObserver = Observer { }
        listState.itemClicked.observeForever(itemClickedObserver)
        // The setter is taken once from controlUnitViewModel and kept for later quantity changes.
        setQuantity = controlUnitViewModel.quantitySetter()
    }

    fun selectAll() {
        var acumTotal = 0
        // Only rows not yet ticked are counted. Example: with rows of 2 (already ticked), 1 and 4
        // units, the count rises by 2 and the total by 5, so a second call adds nothing.
        productCopy.map { product ->
            if (!product.selected) {
                product.selected = true
                selectedItemsCount.value = selectedItemsCount.value?.plus(1)
                acumTotal += product.amount
            }
        }
        listState.notifyChange()
        selectedItemsTotal.value = selectedItemsTotal.value?.plus(acumTotal)
        isAllSelectedEnabled.value = true
        // Posts the same list instance that the rows were changed in, rather than a copy.
        productList.value = productCopy
        isSelectionMode.value = false
    }

    fun loadCartCount() {
        try {
            // The stored text is parsed, and NumberFormatException from a non-numeric value is
            // caught below, as is any other exception from this line.
            storageDataHelper.getString("cartItemsNumber").toInt()
        } catch (e: Exception) {
            // a missing or malformed count is ignored
        }
    }

    fun updateOptions(visible: Boolean) {
        // true gives a single option and false gives none; notifyChange then lets bound views
        // redraw.
        optionsState.option = when (visible) {
            true -> listOf(1)
            else -> emptyList()
        }
        optionsState.notifyChange()
    }

    /**
     * Converts a catalog product into a row of p units that starts unselected and visible. A
     * missing offer message becomes "", and a missing offer price or value becomes 0.0.
     */
    fun toProductDetail(it: Product, p: Int): ProductDetailLists =
        ProductDetailLists(
            id = it.id,
            ref = it.ref,
            name = it.name,
            category = it.category,
            oldPrice = it.oldPrice,
            offertMessage = it.offertMessage ?: "",
            image = it.image,
            offerPrice = it.offerPrice ?: 0.0,
            value = it.value ?: 0.0,
            pack = it.pack,
            uM = it.uM,
            externalCompanyName = it.externalCompanyName,
            subCategory = it.subCategory,
            minimumQuantity = it.minimumQuantity,
            amount = p,
            selected = false,
            createDate = it.createDate,
            isFavorite = it.isFavorite,
            visible = true,
            brand = it.brand
        )


    // The list screen's state as ListDetailFragment reads it.
    val appContext: Context get() = app
    val isDeleteMode = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()
    val navigationEvent = MutableLiveData<Int?>()
    val listDetail: MutableLiveData<String> get() = listName
    val cartResponse = MutableLiveData<CartResponse?>()
    val cartError = MutableLiveData<CartError?>()
    val deleteResponse = MutableLiveData<Boolean?>()
    val addToCartResponse = MutableLiveData<Int?>()
    val updateResponse = MutableLiveData<Boolean?>()
    val shareEvent = MutableLiveData<String?>()
    val removeEvent = MutableLiveData<Int?>()
    /**
     * This is the same LiveData object as isAllSelectedEnabled, so a write through either name is
     * seen by observers of both; the other getter aliases below work the same way.
     */
    val isSelectAll: MutableLiveData<Boolean> get() = isAllSelectedEnabled
    val selectedCount: MutableLiveData<Int> get() = selectedItemsCount
    val totalPrice: MutableLiveData<Int> get() = selectedItemsTotal
    val isLoading: MutableLiveData<Boolean> get() = isProgressVisible
    val isFilterApplied = MutableLiveData(false)
    val productsLoaded = MutableLiveData<Boolean>()
    val isLastOrder = MutableLiveData(false)
    val showEmptyState = MutableLiveData<Boolean>()
    val softCodeState = MutableLiveData<String>()
    val addToCartEnabled: MutableLiveData<Boolean> get() = isAddToCartEnabled
    /** The rows shown (the same list that selectAll marks). */
    val productDetailList: ArrayList<ProductDetailLists> get() = productCopy
    val productDetailItems: MutableLiveData<List<ProductDetailLists>> get() = productList
    /** The catalog products of the rows, index by index. */
    val products = arrayListOf<Product>()
    val categoryNames = arrayListOf<String>()
    var categories: List<String> = emptyList()
    var isRequestFinished = false
    /**
     * Kotlin initializes properties and init blocks in declaration order, so this repository and
     * the three adapters are created only after the init block above has run.
     */
    val listDetailRepository = ListDetailRepository(app, getListUseCase, catalogRepository)
    val headerAdapter = ListDetailHeaderAdapter(this)
    val productsAdapter = ListDetailProductsAdapter(this)
    val footerAdapter = ListDetailFooterAdapter(this)

    fun setLoading(loading: Boolean) {
        // Uses setValue, so this must be called on the main thread.
        isProgressVisible.value = loading
    }

    fun getCartError() {
        // Posts null, which clears whatever cart error the screen last showed.
        cartError.postValue(null)
    }

    /** A catalog product of the list as its row, [amount] units, not selected. */
    fun mapProductDetail(product: Product, amount: Int): ProductDetailLists = ProductDetailLists(
        productTitle = product.productName ?: product.productTitle ?: product.name,
        itemId = product.itemId.ifEmpty { product.id },
        discountPercent = product.discountPercent ?: 0.0,
        price = product.price ?: (product.offerPrice ?: product.value ?: 0.0).toLong().toString(),
        listPrice = product.listPrice ?: product.oldPrice?.toLong()?.toString() ?: "",
        pum = product.pum ?: "",
        amountOtherOffers = product.ammountOtherOffers ?: 0.0,
        otherOffersFrom = product.otherOffersFrom ?: 0.0,
        isInternationalSeller = product.isInternationalSeller ?: false,
        imageUrl = product.thumbnailImageUrl ?: product.imageUrl ?: product.image ?: "",
        sellerId = product.sellerId,
        allowAddCart = product.allowAddCart != false && product.isAvailable != false,
        allowAddList = product.allowAddList != false,
        amount = amount,
        selected = false,
        measurementUnit = product.itemMeasurementUnit ?: product.measurementUnit,
        unitMultiplier = product.unitMultiplier,
        showPrice = true,
        categories = product.categories
    )

    /** The last order's rows as they now stand, kept for the next time it is opened. */
    fun onLastOrderUpdated() {
        // Serializes the whole productCopy, selected flags included, under
        // "ProductItemListLastOrder"; apply writes to disk asynchronously.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            .putString("ProductItemListLastOrder", com.google.gson.Gson().toJson(productCopy)).apply()
    }

    /** A row ticked or unticked: the selection's count and units follow. */
    fun toggleSelection(product: ProductDetailLists) {
        // Trace: ticking a 3-unit row moves the count from 0 to 1 and the total from 0 to 3;
        // unticking it moves both back.
        product.selected = !product.selected
        val sign = if (product.selected) 1 else -1
        selectedItemsCount.value = (selectedItemsCount.value ?: 0) + sign
        selectedItemsTotal.value = (selectedItemsTotal.value ?: 0) + sign * product.amount
        // The isNotEmpty guard matters because all on an empty list is true, and that would show
        // "select all" as on for an empty list.
        isAllSelectedEnabled.value = productCopy.isNotEmpty() && productCopy.all { it.selected }
        // Adding to the cart is enabled while at least one row is ticked.
        isAddToCartEnabled.value = (selectedItemsCount.value ?: 0) > 0
    }

    /**
     * The selected rows that can be bought go into the local order form, each with its units; with
     * none selected nothing is added and the screen says so.
     */
    fun addSelectedToCart() {
        // Ticked rows that do not allow the cart are left out, and a row with no seller id is sent
        // with seller "1".
        val items = productCopy.filter { it.selected && it.allowAddCart }.map { OrderItem(it.itemId, it.amount, it.sellerId ?: "1") }
        if (items.isEmpty()) {
            // The message is shown when nothing qualifies, whether no row is ticked or every
            // ticked row disallows the cart.
            errorMessage.value = app.getString(com.syverio.appcompania.R.string.list_detail_select_products)
            return
        }
        // A new use case and OrderFormRepository are built on every call; the items are added to
        // the local order form.
        AddItemsToLocalOrderUseCase(OrderFormRepository()).execute(app, items)
        // Posts the total units added; for example, items of 2 and 3 units post 5.
        addToCartResponse.value = items.sumOf { it.quantity }
    }

    override fun onCleared() {
        // The safe call skips the removal when the Firestore setup in init failed and left the
        // registration null.
        messagesRegistration?.remove()
        super.onCleared()
    }

    /** Builds the view model of one list, from the screen's arguments (the list's id and name). */
    class Factory(private val app: Application, private val args: ListDetailFragmentArgs) : ViewModelProvider.Factory {
        /**
         * Builds a ListDetailViewModel whatever modelClass is asked for, with new control-unit and
         * catalog dependencies, and casts it to T without a check.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ListDetailViewModel(app, args.idList, args.nameList,
            ControlUnitViewModel(ControlUnitRepository()), GetListUseCase(CatalogRepository()), GetShowNewFoodHomeUseCase()) as T
    }
}
