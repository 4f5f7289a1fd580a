/*
 * Holds the state of the new-lists screen: LiveData flags the view binds to, adapters for
 * categories, favourites and sub-categories, and tokens read from SharedPreferences. At
 * construction it fills a FavoritesRequest from stored session data and sets up the favourites
 * adapter and its observers. loadFavoriteList sends that request and routes the outcome to
 * successGetFavoriteList or failureGetFavoriteList. On success, each group of ten products gets a
 * FavoriteProductsLoader launched on a main-thread scope, and onCleared cancels that scope's job.
 * Wish lists are read and favourites removed through catalogRepository, with callbacks that post
 * results into LiveData.
 */
package com.syverio.appcompania.viewmodels.newlists

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.models.newlists.NewListsCategoriesItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import repository.catalog.CatalogRepository
import unnamed.BaseViewModel2
import unnamed.ControlUnitRepository
import unnamed.DeleteProductFavoriteListResponse
import unnamed.Environment
import unnamed.GetList
import unnamed.FavoriteProductsAdapter
import unnamed.FavoriteProductsLoader
import unnamed.FavoritesErrorHandler
import unnamed.FavoritesRequest
import unnamed.FavoritesResponseHandler
import unnamed.GenderChangeObserver
import unnamed.LoadingObserver
import unnamed.NetworkChecker
import unnamed.NewListProductsAdapter
import unnamed.NewListsCategoriesAdapter
import unnamed.NewListsSubCategoriesAdapter
import unnamed.OrderItem
import unnamed.SharedPreferenceUtils
import unnamed.SubCategoryItem
import unnamed.UserProfile
import androidx.lifecycle.MutableLiveData

class NewListsViewModel(
    app: Application,
    controlUnitRepository : ControlUnitRepository
) : BaseViewModel2(app) {
    // Logic
    var application : Application
    /**
     * A SupervisorJob keeps one failing loader from cancelling its siblings, and cancelling it in
     * onCleared stops every coroutine launched on scope.
     */
    private var job = SupervisorJob()
    private val scope: CoroutineScope
    var catalogRepository: CatalogRepository


    init {
        this.application = app
        // Blocks launched here run on the main thread, so they may call setValue directly.
        scope = CoroutineScope(job + Dispatchers.Main)
        catalogRepository = CatalogRepository()
    }

    /**
     * The "profile" entry of the "data" preferences is parsed on first access only and cached
     * after that. It is null when absent or empty, and loadLists then returns early.
     */
    val profile: Lazy<UserProfile?> = lazy {
        val userJson = this.application.getSharedPreferences("data", Context.MODE_PRIVATE).getString("profile", "")
        if (userJson != null && userJson.isNotEmpty()) {
            Gson().fromJson(userJson, UserProfile::class.java)
        } else {
            null
        }
    }

    // UI
    val isFirstLoad = MutableLiveData(true)
    val isRefreshing = MutableLiveData(true)
    val isEmptyStateVisible = MutableLiveData(true)
    val isSwipeEnabled = MutableLiveData(true)
    val searchText = MutableLiveData("")
    val isError = MutableLiveData<Boolean>()
    val isListVisible = MutableLiveData(true)
    val isProgressVisible = MutableLiveData(true)
    val isButtonEnabled  = MutableLiveData(true)
    val isNavigating = MutableLiveData(true)
    val isDialogVisible = MutableLiveData(true)
    val selectedCount = MutableLiveData(0)
    val isEditMode = MutableLiveData(false)
    val isCheckedAll = MutableLiveData(true)
    val isSharing = MutableLiveData(true)
    val isLoading = MutableLiveData(false)
    val isAddingToCart = MutableLiveData(false)

    // Rv Categories
    var categoriesAdapter = NewListsCategoriesAdapter(arrayListOf())
    var categories = arrayListOf<NewListsCategoriesItem>()

    // Rv Favorites
    var productsAdapter = FavoriteProductsAdapter(
        products = arrayListOf(), controlUnitRepository
    )

    var products = arrayListOf<PlpItem>()

    //Rv SubCategories
    var subCategoriesAdapter = NewListsSubCategoriesAdapter(arrayListOf())
    var subCategories = arrayListOf<SubCategoryItem>()

    val pageCounter = MutableLiveData<Int>()
    var pageIndex: Int = 0
    var isPageLoading: Boolean = false
    var hasMorePages: Boolean = false

    /**
     * Both observers are assigned in the init below and attached to the adapter's LiveData in
     * successGetFavoriteList.
     */
    lateinit var observerRemoveProductFromWishlist : Observer<in Int>
    lateinit var observerPdpFashionNavigation : Observer<OrderItem>


    // Favorites
    var productListLiveData = MutableLiveData<NewListProductsAdapter>()
    var favoriteProducts = arrayListOf<PlpItem>()

    var navigationLiveData = MutableLiveData<OrderItem>()
    var isFavoriteAdded = MutableLiveData<Boolean>()

    val isLoadingMore = MutableLiveData<Boolean>(true)
    val isEmptyFavorites = MutableLiveData<Boolean>(true)
    val isFavoritesLoaded = MutableLiveData<Boolean>(false)

    val isNotEmptyList = MutableLiveData(false)


    val isFailureVisible = MutableLiveData(false)
    val isRetryVisible = MutableLiveData(false)

    // Tokens
    var iaccessToken = ""
    var accessToken = ""
    var userId = ""
    var regionId = ""

    var favoritesRequest: FavoritesRequest? = null

    /**
     * Init blocks and initializers run in declaration order, so this block sees application and
     * productListLiveData but not the properties declared after it, such as isProcessing or
     * wishLists.
     */
    init {
        // The value is posted, so it reaches observers later on the main thread rather than right
        // away.
        pageCounter.postValue(1)
        isEmptyStateVisible.setValue(true)
        isListVisible.setValue(false)
        isButtonEnabled.setValue(false)
        isRefreshing.setValue(false)
        isCheckedAll.setValue(false)
        isSwipeEnabled.setValue(false)
        val request = FavoritesRequest(application)
        favoritesRequest = request

        // Load the stored session data into the favorites request
        request.isGuest = SharedPreferenceUtils.isGuest(request.context)
        request.profileId = SharedPreferenceUtils.getProfile(request.context)?.id ?: ""
        val requestTokens = SharedPreferenceUtils.getAppTokens(request.context, 1)
        val requestSession = SharedPreferenceUtils.getSessionTokens(request.context)
        // Stored app tokens, session tokens and an association result must all exist, or the `!!`
        // throws NullPointerException and the view model is not created.
        request.iaccessToken = requestTokens!!.iaccessToken
        request.accessToken = requestTokens.accessToken
        request.userId = requestSession!!.userId
        // The result is dropped; the only effect of this line is the presence check.
        SharedPreferenceUtils.getAssociationResult(request.context)!!

        // Set now (not posted): the screen observes its rows as soon as it is made.
        productListLiveData.setValue(
            NewListProductsAdapter(
                products = arrayListOf(),
                strYTenderCount = "",
                strStatus = "",
                setNewListClickListener = { flag, orders, execute -> },
                intListNumber = 1,
                booFromProductBack = true
            )
        )
        observerPdpFashionNavigation = LoadingObserver(this, 7)
        observerRemoveProductFromWishlist = GenderChangeObserver(this, 7)
        // Fills the view model's own token fields, which are separate from the copies in
        // favoritesRequest.
        retrieveTokens()

    }

    private fun retrieveTokens() {
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
        val sessionTokens = SharedPreferenceUtils.getSessionTokens(application)

        iaccessToken = tokens!!.iaccessToken
        accessToken = tokens.accessToken
        userId = sessionTokens!!.userId
        val associationResult = SharedPreferenceUtils.getAssociationResult(application)
        // regionId becomes empty when the association has no regionId.
        regionId = associationResult!!.regionId ?: ""
    }

    /**
     * Does nothing when favoritesRequest is null. A guest, or a device without network, goes
     * straight to the failure path with false; the offline case also raises isNetworkError.
     */
    fun loadFavoriteList() {

        favoritesRequest?.let {
            val success = ::successGetFavoriteList
            val failure = ::failureGetFavoriteList
            if (NetworkChecker.isConnected(it.context)) {
                if (!it.isGuest) {
                    CatalogRepository().getProductsFavoriteList(
                        Environment.PROD,
                        it.iaccessToken,
                        it.accessToken,
                        "exito",
                        it.userId,
                        it.profileId,
                        it.pageNumber,
                        it.pageSize,
                        FavoritesResponseHandler(failure, it, success),
                        FavoritesErrorHandler(failure)
                    )
                } else {
                    failure(false)
                }
            } else {
                failure(false)
                it.isNetworkError.setValue(true)
            }
        }
    }

    /**
     * Splits the items into groups of ten; for example, 25 items give ceil(2.5) = 3 groups:
     * [0,10), [10,20) and [20,25). An empty list gives 0 groups, so the loop body never runs.
     */
    private fun successGetFavoriteList(plpItems: ArrayList<PlpItem>) {
        // Product details are requested in groups of 10
        val groups = kotlin.math.ceil(plpItems.size.toDouble() / 10).toInt()
        var startIndex = 0
        var endIndex = minOf(10, plpItems.size)

        for (i in 1..groups) {
            val arrayShoppingProduct = ArrayList(plpItems.subList(startIndex, endIndex))
            try {
                val strSkuID = StringBuilder()

                // Construir la lista de SKUs
                for (product in arrayShoppingProduct) {
                    // Every SKU is followed by a comma, so the string for items "a" and "b" is
                    // "a,b,".
                    strSkuID.append(product.itemId + ",")
                }
                // Lanzar cada petición en una tarea separada
                scope.launch(
                    block = FavoriteProductsLoader(
                        this,
                        strSkuID
                    )
                )
            } catch (e: Exception) {
                Log.e("catch", e.toString())
            }
            // Actualizar índices para la siguiente parte
            startIndex = endIndex
            endIndex += 10
            endIndex = minOf(endIndex, plpItems.size)
        }

        isProgressVisible.setValue(false)
        isListVisible.setValue(true)
        // Items are appended, so they build up across calls until resetAndReloadFavorites clears
        // the list.
        favoriteProducts.addAll(plpItems)
        productListLiveData.getValue()!!.updateProducts(favoriteProducts)
        // The same Observer instances are passed each time, and LiveData ignores re-adding an
        // observer it already holds forever, so repeat calls do not stack observers on the same
        // adapter.
        productListLiveData.getValue()!!.removeProductFromWishlist.observeForever(observerRemoveProductFromWishlist)
        productListLiveData.getValue()!!.pdpFashionNavigation.observeForever(observerPdpFashionNavigation)

        productListLiveData.getValue()!!.refresh()
        if(favoriteProducts.isEmpty()) {
            isNotEmptyList.setValue(true)
            isEmptyFavorites.setValue(false)
            isFailureVisible.setValue(false)
        } else {
            isNotEmptyList.setValue(false)
            isEmptyFavorites.setValue(true)
            isFailureVisible.setValue(false)
        }
        isFavoritesLoaded.setValue(false)
    }

    /**
     * With false, the failure view is shown and isNotEmptyList is false; with true, only
     * isNotEmptyList is raised. Every caller in this class passes false.
     */
    private fun failureGetFavoriteList(isEmpty: Boolean) {
        isProgressVisible.setValue(false)
        isListVisible.setValue(true)
        isFailureVisible.setValue(!isEmpty)
        isNotEmptyList.setValue(isEmpty)
        isEmptyFavorites.setValue(false)
        isFavoritesLoaded.setValue(false)
    }

    fun loadCategories() {
        // Clearing first keeps repeat calls from duplicating rows; the pairs below give display
        // order, and the first has no image.
        categories.clear()
        val categoriesName = listOf(
            Pair("Mis productos frecuentes",
                null
            ),
            Pair("Mis listas de mercado",
                "https://firebasestorage.googleapis.com/v0/b/app-demo-qa.appspot.com/o/newlisticon1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN_1"
            ),
            Pair("Mis favoritos",
                "https://firebasestorage.googleapis.com/v0/b/app-demo-qa.appspot.com/o/newlisticon2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN_2"
            )
        )
        categoriesName.forEach { (category, image) ->
            categories.add(createCategory(category, image))
        }
        // The adapter receives this same list instance, and notifyDataSetChanged redraws all rows.
        categoriesAdapter.category = categories
        categoriesAdapter.notifyDataSetChanged()
    }

    private fun createCategory(category: String, image: String?): NewListsCategoriesItem {
        return NewListsCategoriesItem(category, image)
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun refreshSubCategories() {
        subCategoriesAdapter.categories = subCategories
        subCategoriesAdapter.refresh()
    }

    /**
     * Resets paging to page 1, size 19 and offset 0. It empties favoriteProducts before loading,
     * so the append in successGetFavoriteList starts from nothing.
     */
    fun resetAndReloadFavorites() {
        favoritesRequest!!.pageNumber = 1
        favoritesRequest!!.pageSize = 19
        favoritesRequest!!.offset = 0

        favoriteProducts.clear()

        isFirstLoad.setValue(false)
        isEmptyStateVisible.setValue(false)
        isLoadingMore.setValue(true)
        isFavoritesLoaded.setValue(true)
        isEmptyFavorites.setValue(false)
        isNotEmptyList.setValue(false)

        loadFavoriteList()
    }

    // The screen's own state: a request on the lists running, the user's wish lists and the
    // message shown after a change.
    val isProcessing = MutableLiveData(false)
    var wishLists = arrayListOf<GetList>()
    val snackbarMessage = MutableLiveData<String>()
    val isSnackbarVisible = MutableLiveData(false)
    val isCreatingList = MutableLiveData(false)
    /** The wish lists as the screen shows them (NewListsAdapter), after each change of wishLists. */
    val listsChanged = MutableLiveData<List<GetList>>()

    /** The wish lists shown again (a list added, renamed or deleted). */
    fun updateLists() {
        // postValue lets this run from any thread. The copy keeps later reassignments of wishLists
        // from changing the posted list.
        isNotEmptyList.postValue(wishLists.isEmpty())
        listsChanged.postValue(ArrayList(wishLists))
    }

    /** The user's wish lists read again from the catalog (first page), then shown. */
    fun loadLists() {
        // Without stored tokens or a profile id, the method returns silently and isProcessing
        // stays unchanged.
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1) ?: return
        val shopperId = profile.value?.id ?: return
        isProcessing.value = true
        catalogRepository.getWishLists(
            Environment.PROD, shopperId, 1, tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                wishLists = ArrayList(response.items)
                isProcessing.postValue(false)
                updateLists()
            },
            { errors ->
                isProcessing.postValue(false)
                snackbarMessage.postValue(errors.firstOrNull()?.message ?: "")
                isSnackbarVisible.postValue(true)
            }
        )
    }

    /** The next page of favourites, when the last one said there were more. */
    fun loadNextFavorites() {
        val request = favoritesRequest ?: return
        // Clearing hasMorePages and setting isPageLoading marks a page request as running.
        hasMorePages = false
        isPageLoading = true
        request.pageNumber = request.pageSize + 1
        request.pageSize += 19
        loadFavoriteList()
    }

    /** The favourite at that position unmarked on the catalog, then taken out of the favourites. */
    fun removeFavorite(position: Int) {
        // An out-of-range position returns without a request. A missing wishListId is sent as 0.
        val item = favoriteProducts.getOrNull(position) ?: return
        val request = favoritesRequest ?: return
        isProcessing.value = true
        catalogRepository.deleteProductFavoriteList(
            Environment.PROD, request.iaccessToken, request.accessToken, "exito", request.userId,
            request.profileId, item.wishListId ?: 0,
            { _: DeleteProductFavoriteListResponse ->
                isProcessing.postValue(false)
                // The list edits are launched on the main scope, so setValue is legal and
                // favoriteProducts changes on the main thread, whatever thread runs the callback.
                scope.launch {
                    favoriteProducts.remove(item)
                    productListLiveData.getValue()!!.updateProducts(favoriteProducts)
                    // Sub-categories are rebuilt from the remaining favourites, so a category
                    // whose last product was removed disappears.
                    subCategories = SubCategoryItem.of(favoriteProducts)
                    refreshSubCategories()
                    isNotEmptyList.setValue(favoriteProducts.isEmpty())
                    isEmptyFavorites.setValue(favoriteProducts.isNotEmpty())
                    snackbarMessage.setValue("”" + item.productTitle + "” ya no está en tus favoritos")
                    isSnackbarVisible.setValue(true)
                }
            },
            { errors ->
                isProcessing.postValue(false)
                snackbarMessage.postValue(errors.firstOrNull()?.message ?: "")
                isSnackbarVisible.postValue(true)
            }
        )
    }
}
