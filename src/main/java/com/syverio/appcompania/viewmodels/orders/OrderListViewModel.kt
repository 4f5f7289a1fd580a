package com.syverio.appcompania.viewmodels.orders

import android.app.Application
import android.content.Context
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
import unnamed.SetterCallback
import unnamed.SharedPreferenceUtils
import unnamed.ii5
import java.util.regex.Pattern

/**
 * Orders are loaded page by page, and `pageCounts` keeps how many orders each loaded page added so
 * a page loaded again can be found within `orders`.
 */
class OrderListViewModel(app: Application, val ordersUseCase: GetOrdersUseCase) :
    BaseViewModel2(app) {
    var application: Application
    val profileRepository = ProfileRepository()
    val orders: ii5<ArrayList<Order>> = ii5<ArrayList<Order>>()
    val pageCounts = arrayListOf<Int>()
    val loading: ii5<Boolean> = ii5<Boolean>()
    val detailLoading: ii5<Boolean> = ii5<Boolean>()
    val loadingMore: ii5<Boolean> = ii5<Boolean>()
    val emptyState: ii5<Boolean> = ii5<Boolean>()
    val hasMorePages: ii5<Boolean> = ii5<Boolean>()
    val pageNumber: ii5<Int> = ii5<Int>()
    var adapter: OrdersAdapter = OrdersAdapter(arrayListOf())
    val detailReady: ii5<Boolean> = ii5()
    val ordersLoaded: ii5<Boolean> = ii5()

    lateinit var ordersObserver: SetterCallback<List<Order>>

    init {
        application = app

        profileRepository.setupCache(CacheConfig(application));
        adapter.itemClick.g(CartObserver(this, 10))

        ordersObserver = GenderChangeObserver(this, 8)
        orders.g(ordersObserver)
        orders.l(arrayListOf())

        // Opens the order detail when the stored link carries an orderId
        val sharedPref = app.getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderId = sharedPref.getString("url_data", null)
        // If the stored link is "app?orderId=123&x=1", the capture is "123". Capture group 1
        // always takes part in a match, so it is non-null after `find()`.
        if (!orderId.isNullOrEmpty()) {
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

    fun loadOrders() {
        val profile: AppTokens? = SharedPreferenceUtils.getAppTokens(application, 1)
        // With no page loaded yet this requests page 1; after page 2 it requests page 3.
        val page: Int = if (pageNumber.d() == null) 1 else pageNumber.d()!! + 1
        if (page == 1) {
            loading.l(true)
        } else {
            loadingMore.l(true)
        }
        profile?.let {
            ordersUseCase.execute(Environment.PROD,page, 1, it.iaccessToken, it.accessToken, "exito", 1,
                object : GetOrdersUseCase.GetOrdersCallback {
                    override fun onSuccess(getOrders: OrdersPage) {
                        // For example, totalPages 3 and currentPage 2 means more pages remain.
                        hasMorePages.j(getOrders.pagination.totalPages > getOrders.pagination.currentPage)
                        pageNumber.j(getOrders.pagination.currentPage)

                        val ordersTemp: ArrayList<Order>? = orders.d()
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
                        orders.j(ordersTemp)
                        // `emptyState` is only ever set to true here, and only when the list stays
                        // empty after the page is added.
                        if (orders.d() != null && orders.d()!!.isNotEmpty()) {

                        } else {
                            emptyState.j(true)
                        }
                        loading.j(false)
                        loadingMore.j(false)

                    }
                    override fun onError(errors: List<ServiceError>) {
                        // This is true only while no page has been loaded, so errors on later
                        // pages keep the shown list.
                        if ((pageNumber.d() ?: 0) + 1 == 1) {
                            emptyState.j(true)
                        }
                        loading.j(false)
                        loadingMore.j(false)
                        ordersLoaded.j(true)
                    }
                })
        }?:let {
            emptyState.l(true)
            loading.l(false)
            loadingMore.j(false)
        }
    }
    fun loadOrderDetail(orderId: String) {
        var loadingDetail: Boolean = detailLoading.d() ?: false;
        // Only one detail request runs at a time. Both detail callbacks clear `detailLoading`.
        if (loadingDetail) {
            return
        }
        val profile: AppTokens? = SharedPreferenceUtils.getAppTokens(application, 1)
        profile?.let {
            detailLoading.j(true)
            profileRepository.getOrderDetailCached(Environment.PROD,orderId, 1, profile.iaccessToken, profile.accessToken, "exito",
                OrderDetailSuccessCallback(this), OrderDetailFailureCallback(this))
        }?:let {
            detailLoading.j(false)
        }
    }

}
