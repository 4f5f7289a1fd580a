/*
 * Lets the user add to one of their shopping lists from a bottom menu and reports each outcome
 * through LiveData fields that the screen observes. The caller sets listItem and
 * listItemsToPreLoad first. addToList then sends the add-to-list request and a product-detail
 * request for the preloaded SKUs, hides progress, posts a toast naming the list and fires
 * itemAddedEvent. Errors arrive in onAddItemError, which turns the first error code into a limit
 * event, a duplicate event or a generic toast. Coroutines in this scope run on
 * MainDispatchers.dispatcher plus one Job, and onCleared cancels that Job.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.google.firebase.perf.FirebasePerformance
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import repository.catalog.CatalogRepository
import unnamed.AddItemToWishListUseCase
import unnamed.AddToListService
import unnamed.AppTokens
import unnamed.BaseAppViewModel
import unnamed.CacheConfig
import unnamed.Coroutines
import unnamed.Environment
import unnamed.GetList
import unnamed.ListItemsAdapter
import unnamed.MainDispatchers
import unnamed.NetworkClient
import unnamed.ProductAddCallback
import unnamed.ProductAddErrorCallback
import unnamed.ProductDetailCache
import unnamed.ProductDetailErrorCallback
import unnamed.ProductDetailSuccessCallback
import unnamed.ServiceConfig
import unnamed.ServiceError
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils

class MyShoppingMyListsBottomMenuViewModel(
    app: Application,
    val productDetailCache: ProductDetailCache,
    val addItemToWishListUseCase: AddItemToWishListUseCase,
) : BaseAppViewModel(app), CoroutineScope, AddItemToWishListUseCase.Callback {
    lateinit var listItemsLiveData: Observer<GetList>
    /**
     * Must be assigned before addToList runs, because its id goes into the request and its name
     * into the toast. Reading it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var listItem: GetList
    /**
     * These SKUs are passed to getProductsDetail in addToList, so they too must be set before that
     * call.
     */
    lateinit var listItemsToPreLoad: List<String>
    val itemAddedEvent: MutableLiveData<Boolean?> = MutableLiveData()
    var app: Application
    val coroutineContextHolder = Job()
    var catalogRepository = CatalogRepository()
    val loadingState: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)
    val progressVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)
    val toastMessage = MutableLiveData<String?>("")
    val refreshingState: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)
    val singleItemAdded: MutableLiveData<OrderItems?> = MutableLiveData()
    val multipleItemsAdded: MutableLiveData<ArrayList<OrderItems>?> = MutableLiveData()
    val selectedListItem: MutableLiveData<GetList?> = MutableLiveData()
    var listAdapter: ListItemsAdapter = ListItemsAdapter(arrayListOf())
    val listItems: ArrayList<GetList?> = ArrayList()
    val limitReachedEvent: MutableLiveData<Boolean?> = MutableLiveData(false)
    val duplicateItemEvent: MutableLiveData<Boolean?> = MutableLiveData(false)
    val performance: FirebasePerformance =
        FirebasePerformance.getInstance()


    init {
        this.app = app
        // The cache is configured here, before any getProductsDetail call can go through
        // catalogRepository.
        catalogRepository.setupCache(CacheConfig(app))
    }

    override fun addToList(updateItems: Boolean) {
        val c: String = listItem.id
        // Tokens are read again on every call. The !! below throws NullPointerException when none
        // are stored, and that happens before any request is sent.
        val tokens: AppTokens? = SharedPreferenceUtils.getAppTokens(app, 1)
        AddToListService.request(
            AddToListService(ServiceConfig(app), NetworkClient(app)),
            c,
            tokens!!.iaccessToken,
            tokens.accessToken,
            ProductAddCallback.INSTANCE,
            ProductAddErrorCallback.INSTANCE
        )
        val sku: List<String> = listItemsToPreLoad
        val tokens2: AppTokens? = SharedPreferenceUtils.getAppTokens(app, 1)
        val tokens3: SessionTokens? = SharedPreferenceUtils.getSessionTokens(app)
        val catalog: CatalogRepository = catalogRepository
        val environment: Environment = Environment.PROD
        val accessToken = tokens2!!.iaccessToken
        catalog.getProductsDetail(
            environment, sku, accessToken, tokens2.accessToken, "exito", tokens3!!.sessionToken,
            ProductDetailSuccessCallback(sku, this), ProductDetailErrorCallback.INSTANCE
        )
        // Progress is hidden right after both requests are issued, not when their callbacks
        // arrive.
        this.progressVisible.postValue(false)
        if (updateItems) {
            var axFired: String
            // A single item takes precedence over several items. With neither set, the toast
            // starts with a space, so singleItemAdded set and a list named Mercado gives Producto
            // agregado a “Mercado”.
            if (singleItemAdded.value != null) {
                axFired = "Producto agregado a"
            } else {
                axFired = if (multipleItemsAdded.value != null)
                    "Productos de alimentos agregados a"
                else
                    ""
            }
            toastMessage.postValue(axFired + " “" + listItem.name + "”")
        }
        // This event is posted whether or not updateItems asked for a toast.
        itemAddedEvent.postValue(true)
    }

    override val coroutineContext: CoroutineContext
        get() = MainDispatchers.dispatcher + coroutineContextHolder

    override fun onAddItemError(errors: List<ServiceError>) {
        this.progressVisible.postValue(false)
        // Only the first error is checked, and codes are matched case-sensitively. An empty list
        // only hides progress.
        if (errors.isNotEmpty()) if (errors[0].code == "limit_reached")
            limitReachedEvent.postValue(true)
        else if (errors[0].code == "Duplicate_item")
            duplicateItemEvent.postValue(true)
        else
            toastMessage.postValue("Error generico: " + errors[0].message)
    }

    /**
     * Cancelling the context cancels coroutineContextHolder, so coroutines launched in this scope
     * stop together with the ViewModel.
     */
    override fun onCleared() {
        this.coroutineContext.cancel()
    }

}
