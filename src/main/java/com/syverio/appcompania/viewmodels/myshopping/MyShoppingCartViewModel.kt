/*
 * Backs the shopping cart screen: it holds the cart's flags and state, reads the local order form
 * id on request, and hands its use cases and application out through getters for the checkout
 * flow. Error reporting goes through one ErrorReporterImpl: setScreen stores the screen on it and
 * formatErrorMessage forwards to it, so both methods share that delegate. localOrderFormId stays
 * an empty string until loadLocalOrderFormId is called.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CartState
import unnamed.ChooseBuyAndPickUpDeliveryUseCase
import unnamed.CleanLocalCommentsFromOrderUseCase
import unnamed.ClearLocalOrderFormUseCase
import unnamed.ErrorReporter
import unnamed.ErrorReporterImpl
import unnamed.GetLocalOrderFormIdUseCase
import unnamed.GetOpenOrdersUseCase
import androidx.lifecycle.MutableLiveData
import unnamed.OpenOrdersResponse as OrdersOpen
import unnamed.Screen
import unnamed.ServiceError

class MyShoppingCartViewModel(
    app: Application,
    private val getLocalOrderFormIdUseCase: GetLocalOrderFormIdUseCase,
    private val cleanLocalCommentsFromOrderUseCase: CleanLocalCommentsFromOrderUseCase,
    private val clearLocalOrderFormUseCase: ClearLocalOrderFormUseCase,
    private val getOpenOrdersUseCase: GetOpenOrdersUseCase,
    chooseBuyAndPickUpDeliveryUseCase: ChooseBuyAndPickUpDeliveryUseCase
    ) : BaseViewModel(app),
    GetOpenOrdersUseCase.Callback,
    ErrorReporter {

    var deliveryMode: Int = 0

    /**
     * The one delegate behind the ErrorReporter methods; it lives as long as this view model, so a
     * screen set on it stays there for later calls.
     */
    private val cartDelegate = ErrorReporterImpl()

    private val app: Application = app

    /**
     * Empty until loadLocalOrderFormId runs; each later call overwrites it.
     */
    var localOrderFormId: String = ""

    var isCheckoutEnabled = false

    var isLoadingState = MutableLiveData<Boolean>()
    val isErrorState = MutableLiveData<Boolean>()

    private var chooseBuyAndPickUpDeliveryUseCase: ChooseBuyAndPickUpDeliveryUseCase =
        chooseBuyAndPickUpDeliveryUseCase

    val isEmptyState = MutableLiveData<Boolean>()

    var isOrderFormLoading = false
    var isCommentsCleaned = false
    var isCartEmpty = false
    var cartState: CartState = CartState.INITIAL

    /** How many screens a back tap leaves (the goBackIndicator argument). */
    var backTaps = 0

    fun setBackTapsToGo(taps: Int) {
        backTaps = taps
    }

    // What the web checkout uses once the order is placed: the open orders, the comments and the local order form.
    val myShoppingsUseCase: GetOpenOrdersUseCase get() = getOpenOrdersUseCase
    val commentsRepository: CleanLocalCommentsFromOrderUseCase get() = cleanLocalCommentsFromOrderUseCase
    val localOrderFormRepository: ClearLocalOrderFormUseCase get() = clearLocalOrderFormUseCase
    /**
     * Returns the same Application the constructor received, not a new context.
     */
    val appContext: Application get() = app

    /**
     * Builds a cache configuration from the application and applies it to a ProfileRepository
     * created here.
     */
    init {
        SecurityRepository()
        val repository = ProfileRepository()
        val config = CacheConfig(app)
        repository.setupCache(config)
    }


    /**
     * Reads the id through the use case's repository, passing the application as the context, and
     * stores the result in localOrderFormId.
     */
    fun loadLocalOrderFormId() {
        localOrderFormId = getLocalOrderFormIdUseCase.repository.getLocalOrderFormId(
            app
        )
    }


    // ErrorReporter methods delegated to cartDelegate
    override fun setScreen(screen: Screen) {
        // Kept on cartDelegate, the object formatErrorMessage forwards to.
        cartDelegate.screen = screen
    }

    override fun onOrdersOpenFetched(getOrdersOpen: OrdersOpen) {

    }

    override fun onOrdersOpenError(errors: List<ServiceError>) {

    }

    override fun formatErrorMessage(
        pCacheId: String?,
        pErrorList: List<ServiceError>,
        pDepartmentName: String?,
        pSectionName: String?,
        pScreen: Screen?
    ): String {
        // All five arguments go to the delegate unchanged, and its string is returned as is.
        return cartDelegate.formatErrorMessage(
            pCacheId, pErrorList, pDepartmentName, pSectionName, pScreen
        )
    }


}
