package com.syverio.appcompania.viewmodels.lists

import android.app.Application
import android.util.Log
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import repository.cart.CartRepository
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CartHelper
import unnamed.ControlUnitViewModel
import unnamed.GetListUseCase
import unnamed.GetShowNewFoodHomeUseCase
import unnamed.ListOptionsState
import unnamed.ListState
import unnamed.MessageState
import unnamed.MutableLiveData
import androidx.lifecycle.Observer
import unnamed.OrderItem
import unnamed.Product
import unnamed.ServiceError
import unnamed.StorageDataHelper

/**
 * Holds the UI state for one list, whose id and name are given at construction.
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
    private val isEditMode = MutableLiveData(false)
    private val isShareMode = MutableLiveData(false)
    private val productCount = MutableLiveData(0)
    private val isContentVisible = MutableLiveData(true)
    private val showErrorState = MutableLiveData<Boolean>()
    private val showContentState = MutableLiveData<Boolean>()
    private val isAddToCartEnabled = MutableLiveData(false)
    private val isSelectionEnabled = MutableLiveData(false)
    private val productList = MutableLiveData<List<ProductDetailLists>>()
    private val isAllSelectedEnabled = MutableLiveData(false)
    private val selectedItemsCount = MutableLiveData(0)
    private val selectedItemsTotal = MutableLiveData(0)
    private val showAddedToCartMessage = MutableLiveData<Boolean>()
    private val isSearchVisible = MutableLiveData<Boolean>()
    private val isProgressVisible = MutableLiveData<Boolean>()
    private val isSnackbarVisible = MutableLiveData<Boolean>()
    private val isDialogVisible = MutableLiveData<Boolean>()
    private val enteredText = MutableLiveData("")
    private val listTitle = MutableLiveData("")
    private val isListEmpty = MutableLiveData<Boolean>()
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
    lateinit var excludedProductIds: List<String>

    private val listState = ListState(
        listItem = arrayListOf(),
        lastAdded = ""
    )

    private val messageState = MessageState(
        messageItem = listOf("message1")
    )

    private val optionsState: ListOptionsState = ListOptionsState(
        option = listOf(1)
    )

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
    private val listId = MutableLiveData<String>()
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
         * The errors argument is not read. Any failure shows the same error state, hides progress
         * and disables delete.
         */
        fun showError(model: ListDetailViewModel, errors: List<ServiceError>) {
            model.isProgressVisible.postValue(false)
            model.isListEmpty.postValue(false)
            model.showErrorState.postValue(true)
            model.isDeleteEnabled.postValue(false)
        }
    }

    init {
        catalogRepository.setupCache(CacheConfig(app))
        // A Firestore failure here is only logged, so the rest of init still runs and the view
        // model stays usable.
        try {
            val db = FirebaseFirestore.getInstance()
            val messagesRef = db.collection("nativeTicketsMessages")
            // Listener errors are dropped. Only added documents count, and only those whose
            // context is "messageList" and that carry a string messageAndroid. Each such message
            // replaces the whole message list, so the last one added wins.
            messagesRef.addSnapshotListener { snapshots, exception ->
                if (exception != null) return@addSnapshotListener
                snapshots?.documentChanges?.forEach { change ->
                    if (change.type == DocumentChange.Type.ADDED) {
                        val data = change.document.data
                        val message = data["messageAndroid"] as? String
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
        listId.value = id
        listName.value = name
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
        // Obtained once and kept for the life of this view model.
        setQuantity = controlUnitViewModel.quantitySetter()
    }

    /**
     * Only products not yet selected add to the count and total, so repeated calls do not double
     * count. For example, amounts 2 and 3 with the first already selected add 1 to the count and 3
     * to the total. If either value is null, it stays null.
     */
    fun selectAll() {
        var acumTotal = 0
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
        // Publishes the same list instance that was just mutated, not a copy.
        productList.value = productCopy
        isSelectionMode.value = false
    }

    fun loadCartCount() {
        try {
            // An uninitialized storageDataHelper also throws here and is swallowed.
            storageDataHelper.getString("cartItemsNumber").toInt()
        } catch (e: Exception) {
            // a missing or malformed count is ignored
        }
    }

    fun updateOptions(visible: Boolean) {
        // An empty option list hides the options, and a one-item list shows them.
        optionsState.option = when (visible) {
            true -> listOf(1)
            else -> emptyList()
        }
        optionsState.notifyChange()
    }

    /**
     * Null offer message becomes "", and null offer price or value becomes 0.0. The amount is
     * taken from p, and every result starts unselected and visible.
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

}
