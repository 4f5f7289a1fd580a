/*
 * Keeps the order-history screen state. Pages fetched through GetOrdersUseCase are merged into the
 * orders LiveData, and pageCounts records how many orders each page added, so a page fetched again
 * replaces its old rows in place. The loading, loadingMore, emptyState and hasMorePages flags are
 * updated around each request. Order detail comes from ProfileRepository's cached call, whose two
 * callback classes clear detailLoading and, on success, store the detail before setting
 * detailReady. At construction, a stored link holding an orderId parameter starts that detail
 * load.
 */
package com.syverio.appcompania.viewmodels.orders

import android.app.Application
import android.content.Context
import androidx.lifecycle.Observer
import unnamed.AppTokens
import repository.profile.ProfileRepository
import unnamed.BaseViewModel2
import unnamed.CacheConfig
import unnamed.CartObserver
import unnamed.Environment
import unnamed.GenderChangeObserver
import unnamed.GetOrdersUseCase
import unnamed.Order
import unnamed.OrdersAdapter
import unnamed.OrdersPage
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import androidx.lifecycle.MutableLiveData
import java.util.regex.Pattern

class OrderListViewModel(app: Application, val ordersUseCase: GetOrdersUseCase) :
    BaseViewModel2(app) {
    var application: Application
    val profileRepository = ProfileRepository()
    val orders: MutableLiveData<ArrayList<Order>> = MutableLiveData<ArrayList<Order>>()
    /**
     * Orders added by each loaded page, indexed by page number minus one; the sum of the first n-1
     * entries is where page n starts in the orders list.
     */
    val pageCounts = arrayListOf<Int>()
    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val detailLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val loadingMore: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val emptyState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val hasMorePages: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Last page the server reported as current; it is null until the first success, which makes
     * the next request ask for page 1.
     */
    val pageNumber: MutableLiveData<Int> = MutableLiveData<Int>()
    var adapter: OrdersAdapter = OrdersAdapter(arrayListOf())
    val detailReady: MutableLiveData<Boolean> = MutableLiveData()
    val ordersLoaded: MutableLiveData<Boolean> = MutableLiveData()

    lateinit var ordersObserver: Observer<in List<Order>>

    init {
        application = app

        profileRepository.setupCache(CacheConfig(application));
        adapter.itemClick.observeForever(CartObserver(this, 10))

        ordersObserver = GenderChangeObserver(this, 8)
        orders.observeForever(ordersObserver)
        // Starts with an empty list that onSuccess adds pages to; while the value is null, the ?.
        // calls there skip the merge.
        orders.postValue(arrayListOf())

        // Opens the order detail when the stored link carries an orderId
        val sharedPref = app.getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderId = sharedPref.getString("url_data", null)
        if (!orderId.isNullOrEmpty()) {
            // For the stored text "a=1&orderId=123&b=2" the group is "123"; an empty value after
            // orderId= still matches and is passed on as "".
            val pattern = Pattern.compile("orderId=([^&]*)")
            val matcher = pattern.matcher(orderId)
            if (matcher.find()) {
                val newDeepLinkId = matcher.group(1)
                if (newDeepLinkId != null) {
                    loadOrderDetail(newDeepLinkId)
                }
            }
        }
    }

    /**
     * Asks for the page after pageNumber, showing loading for page 1 and loadingMore for later
     * pages; without stored tokens it shows the empty state instead.
     */
    fun loadOrders() {
        val profile: AppTokens? = SharedPreferenceUtils.getAppTokens(application, 1)
        // A null pageNumber gives page 1; pageNumber 3 gives page 4.
        val page: Int = if (pageNumber.getValue() == null) 1 else pageNumber.getValue()!! + 1
        if (page == 1) {
            loading.postValue(true)
        } else {
            loadingMore.postValue(true)
        }
        profile?.let {
            ordersUseCase.execute(Environment.PROD,page, 1, it.iaccessToken, it.accessToken, "exito", 1,
                object : GetOrdersUseCase.GetOrdersCallback {
                    override fun onSuccess(getOrders: OrdersPage) {
                        // With totalPages 5 and currentPage 3 more pages remain; on the last page
                        // this becomes false.
                        hasMorePages.setValue(getOrders.pagination.totalPages > getOrders.pagination.currentPage)
                        pageNumber.setValue(getOrders.pagination.currentPage)

                        val ordersTemp: ArrayList<Order>? = orders.getValue()
                        // A page loaded again replaces its previous orders to avoid duplicates
                        if (pageCounts.size >= getOrders.pagination.currentPage) {
                            var listIndexPage = 0
                            for (count in pageCounts.subList(0, getOrders.pagination.currentPage - 1)) {
                                listIndexPage += count
                            }
                            val size: Int = pageCounts.get(getOrders.pagination.currentPage - 1)
                            for (i in 0 until size) {
                                ordersTemp?.removeAt(listIndexPage)
                            }
                            pageCounts.set(getOrders.pagination.currentPage - 1, getOrders.orders.size)
                            ordersTemp?.addAll(listIndexPage, getOrders.orders)
                        } else {
                            pageCounts.add(getOrders.orders.size)
                            ordersTemp?.addAll(getOrders.orders)
                        }
                        // The same list instance is set again so that observers are notified of
                        // the change.
                        orders.setValue(ordersTemp)
                        // Only an empty or null list acts here, by setting emptyState; a non-empty
                        // list leaves emptyState as it was.
                        if (orders.getValue() != null && orders.getValue()!!.isNotEmpty()) {

                        } else {
                            emptyState.setValue(true)
                        }
                        loading.setValue(false)
                        loadingMore.setValue(false)

                    }
                    override fun onError(errors: List<ServiceError>) {
                        // Uses the same next-page test as loadOrders, so the empty state shows
                        // only when no page has loaded yet. Pages already shown stay visible. Only
                        // this path sets ordersLoaded.
                        if ((pageNumber.getValue() ?: 0) + 1 == 1) {
                            emptyState.setValue(true)
                        }
                        loading.setValue(false)
                        loadingMore.setValue(false)
                        ordersLoaded.setValue(true)
                    }
                })
        }?:let {
            // Runs when no tokens are stored, or when the let block yields null. It marks the list
            // empty and stops both spinners.
            emptyState.postValue(true)
            loading.postValue(false)
            loadingMore.setValue(false)
        }
    }
    /**
     * Returns at once while a request is in progress; detailLoading is set before the call and
     * cleared by either callback, so requests do not overlap.
     */
    fun loadOrderDetail(orderId: String) {
        var loadingDetail: Boolean = detailLoading.getValue() ?: false;
        if (loadingDetail) {
            return
        }
        val profile: AppTokens? = SharedPreferenceUtils.getAppTokens(application, 1)
        profile?.let {
            detailLoading.setValue(true)
            profileRepository.getOrderDetailCached(Environment.PROD,orderId, 1, profile.iaccessToken, profile.accessToken, "exito",
                OrderDetailSuccessCallback(this), OrderDetailFailureCallback(this))
        }?:let {
            // No tokens means no request, so the flag is cleared rather than left set.
            detailLoading.setValue(false)
        }
    }

}
