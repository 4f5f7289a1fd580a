/*
 * Holds the lobby screen's state and drives its loads: the session header, sale-channel and
 * order-form readiness, discount coupons with their cart quantities, the points balance,
 * usual-order products and CMS sections. Repository and use-case calls answer through the listener
 * interfaces the class implements, and each callback writes into LiveData, Compose State or a
 * StateFlow that the screen observes. The sale-channel and order-form steps set the readiness pair
 * in lobbyReadyFlow. That pair is mirrored into lobbyLoadState, and loadDiscountAverages waits on
 * it before asking for coupons. The second init block wires MediatorLiveData sources so the
 * fragment-facing fields follow the lower-level states, and the suspend loaders move
 * main-thread-only steps onto Dispatchers.Main.
 */
package com.syverio.appcompania.viewmodels.lobby

import android.app.Application
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syverio.appcompania.R
import com.syverio.appcompania.landing.models.CMSSectionModel
import com.syverio.appcompania.models.lobby.LobbyMainDetail
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.models.myshopping.alimentos.CarouselFrequentProducts
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import com.syverio.appcompania.models.puntoscolombia.PcoParameterization
import com.syverio.appcompania.models.puntoscolombia.PointDataModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import models.profile.associateorderformid.response.AssociateOrderFormId
import models.profile.createorderformid.response.CreateOrderFormId

import repository.mydiscount.RequestParamsDiscount
import repository.profile.ProfileRepository
import repository.security.SecurityRepository

import unnamed.ActivateCouponResponse
import unnamed.ActivateOrDeactivateCouponUseCase
import unnamed.AddToCartState
import unnamed.BalanceProfileRequest
import unnamed.BaseViewModel2
import unnamed.CMSCarousel
import unnamed.CacheConfig
import unnamed.CartResponse
import unnamed.CartState
import unnamed.ControlUnitRepository
import unnamed.ControlUnitViewModel
import unnamed.CouponActivationState
import unnamed.Coroutines
import unnamed.DeliveryMethodsCountry
import unnamed.DiscountRequestHeaders
import unnamed.Environment
import unnamed.ErrorMessageHandler
import unnamed.Event
import unnamed.FloatingHelpButtonState
import unnamed.GetBalancePcoUseCase
import unnamed.GetCMSDataLobbyUseCase
import unnamed.GetCartUseCase
import unnamed.GetDiscountsUseCase
import unnamed.GetLobbyBannersUseCase
import unnamed.GetLobbyFloatingHelpButtonUseCase
import unnamed.GetLobbyParametrizationUseCase
import unnamed.GetMyDiscountAppConfigUseCase
import unnamed.GetMyDiscountBannerUseCase
import unnamed.GetOpenOrdersUseCase
import unnamed.GetPcoParameterizationUseCase
import unnamed.GetSegmentUseCase
import unnamed.GetSelectedSaleChannelUseCase
import unnamed.GetShowNewFoodHomeUseCase
import unnamed.GetUsualOrdersUseCase
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.LobbyBannersState
import unnamed.LobbyDiscountsState
import unnamed.LobbyParametrizationState
import unnamed.MyDiscountBannerState
import unnamed.NetworkChecker
import unnamed.NewFoodHomeState
import unnamed.NoInternetError
import unnamed.OpenOrders
import unnamed.OpenOrdersResponse
import unnamed.OrderFormClientData
import unnamed.PostalCodeCountry
import unnamed.PromotionMapper
import unnamed.SaleChannelRequest
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.SegmentResponse
import unnamed.SegmentState
import unnamed.ServiceError
import unnamed.SetLocalOrderFormIdUseCase
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.UsualOrderProduct
import android.content.Context
import androidx.lifecycle.MediatorLiveData
import com.syverio.appcompania.models.lobby.LobbyCategories
import com.syverio.appcompania.models.lobby.LobbyDepartments
import com.syverio.appcompania.models.lobby.LobbyParametrization
import com.syverio.appcompania.models.newmydiscount.DiscountAppConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DeviceStorage
import unnamed.Order
import unnamed.SessionStorage
import unnamed.PcoActionState
import unnamed.CouponAction
import unnamed.CouponDetailUseCase
import unnamed.RedeemAction
import unnamed.SalesChannelProvider
import unnamed.SelectionCallback

/**
 * ViewModel for the lobby screen: user greeting, delivery address, order form, discounts,
 * Puntos Colombia balance, usual orders and CMS content.
 */
class LobbyViewModel(
    app: Application,
    val dispatcher: CoroutineDispatcher,
    val controlUnitViewModel: ControlUnitViewModel,
    val profileRepository: ProfileRepository,
    val securityRepository: SecurityRepository,
    val getOpenOrdersUseCase: GetOpenOrdersUseCase,
    val activateOrDeactivateCouponUseCase: ActivateOrDeactivateCouponUseCase,
    val controlUnitRepository: ControlUnitRepository,
    val getCartRemoteUseCase: GetCartUseCase,
    val getLobbyDiscountsUseCase: GetDiscountsUseCase,
    val getLobbyParametrizationUseCase: GetLobbyParametrizationUseCase,
    val getLobbyBannersUseCase: GetLobbyBannersUseCase,
    val getMyDiscountBannerUseCase: GetMyDiscountBannerUseCase,
    val getSelectedSaleChannelUseCase: GetSelectedSaleChannelUseCase,
    val getLobbyFloatingHelpButtonUseCase: GetLobbyFloatingHelpButtonUseCase,
    val getPcoParameterizationUseCase: GetPcoParameterizationUseCase,
    val getHasCoverageForBuyAndPickupUseCase: HasCoverageForBuyAndPickupUseCase,
    val getBalancePcoUseCase: GetBalancePcoUseCase,
    val storageDataHelper: StorageDataHelper,
    val setLocalOrderFormIdUseCase: SetLocalOrderFormIdUseCase,
    val getSegmentUseCase: GetSegmentUseCase,
    val getShowNewFoodHomeUseCase: GetShowNewFoodHomeUseCase,
    val getUsualOrdersUseCase: GetUsualOrdersUseCase,
    val getMyDiscountAppConfigUseCase: GetMyDiscountAppConfigUseCase,
    val getCMSDataLobbyUseCase: GetCMSDataLobbyUseCase,
) : BaseViewModel2(app),
    GetDiscountsUseCase.Listener,
    GetLobbyBannersUseCase.Listener,
    ActivateOrDeactivateCouponUseCase.Listener,
    GetOpenOrdersUseCase.Listener,
    GetCartUseCase.Listener,
    GetSegmentUseCase.Listener,
    GetBalancePcoUseCase.Listener,
    GetUsualOrdersUseCase.Listener,
    GetCMSDataLobbyUseCase.DataListener,
    GetCMSDataLobbyUseCase.CarouselListener,
    ErrorMessageHandler {

    // The last carousel passed to loadFrequentProducts or built by loadLobbyData;
    // reloadFrequentProducts does nothing while it is null.
    var carouselFrequentProducts: CarouselFrequentProducts? = null
    var lobbyRedirect: LobbyRedirect? = null
    var paramsMap: Map<String, String>? = null
    var lobbyRedirectSecond: LobbyRedirect? = null
    var isFromRedirect: Boolean = false

    val sharedPreferenceUtils = SharedPreferenceUtils
    val deviceUtilities = Coroutines

    // setScreen writes the current screen here, and getErrorMessage delegates to this manager.
    val screenManager = ScreenManager()

    init {
        // Uses the constructor parameter app because application is declared below and Kotlin has
        // not yet initialised it when this block runs; the cache is set up before any profile
        // request.
        profileRepository.setupCache(CacheConfig(app))
    }

    val application = app
    val controlUnitCallback = controlUnitViewModel.getErrorDialogHandler()
    var deviceKey = "MyShopping"
    var pageIndex = 1

    // Posted once by loadLobby with the parametrization use case's result.
    val parametrizationState = MutableLiveData<Event<LobbyParametrizationState>>()
    val couponLoaderState = MutableLiveData<Event<Boolean>>()
    val couponLoaderSecondState = MutableLiveData<Event<Boolean>>()
    // Set only by showLoading; nothing in this class sets it back to false.
    val loadingState = MutableLiveData<Boolean>()
    val bannersState = MutableLiveData<Event<LobbyBannersState>>()
    val floatingState = MutableLiveData<Event<FloatingHelpButtonState>>()
    val loadingSpinnerState = MutableLiveData<Boolean>()
    // Feeds the openOrders mediator, which turns a null value into an empty list.
    val openOrdersState = MutableLiveData<OpenOrders>()
    val myDiscountBannerState = MutableLiveData<Event<MyDiscountBannerState>>()
    val newFoodHomeState = MutableLiveData<Event<NewFoodHomeState>>()
    val lobbyDiscountsState = MutableLiveData<Event<LobbyDiscountsState>>()
    val userName = MutableLiveData<String>()
    val deliveryAddress = MutableLiveData<String>()
    val showHelpButton = MutableLiveData<Boolean>()
    val walletOptionsCount = MutableLiveData<Int>()
    // Null means undecided; validateSaleChannelAndOrderForm resets it to null through
    // clearSaleChannel before deciding again.
    val hasSaleChannel = MutableLiveData<Boolean?>(null)
    // Null while undecided, true once an order form is stored or fetched, and false after an
    // order-form error or when no form can be requested.
    val hasOrderForm = MutableLiveData<Boolean?>(null)

    /** First: sale channel ready, second: order form ready. */
    val lobbyReadyFlow = MutableStateFlow(Pair(false, false))
    // Read-only view of lobbyReadyFlow; loadDiscountAverages suspends on it and the init block
    // mirrors it into lobbyLoadState.
    val lobbyReady: StateFlow<Pair<Boolean, Boolean>> = lobbyReadyFlow.asStateFlow()

    // Null before the first check, true while a sale-channel or order-form request runs, and false
    // once the order-form step settles.
    val isLoadingOrderForm = MutableLiveData<Boolean?>(null)
    val segmentState = MutableLiveData<Event<SegmentState>>()
    val isPcoVisible = MutableLiveData<Boolean>()
    val isWalletVisible = MutableLiveData<Boolean>()
    val loadingPco = MutableLiveData<Boolean>()
    // Stays null until a balance arrives or the token-invalid error posts its flagged model.
    val pointData = MutableLiveData<PointDataModel?>(null)
    val pcoParameterization = MutableLiveData<PcoParameterization?>(null)
    // False until loadLobbyData posts the parametrization's visibility.
    val isPcoBalanceVisible = MutableLiveData<Boolean>(false)
    val cartState = MutableLiveData<Event<CartState>>()
    // Starts as an empty list, not null, so the emptiness check in onUsualOrdersSuccess holds on
    // the first answer.
    val frequentProducts = MutableLiveData<ArrayList<PlpItem>>(ArrayList())

    /** First: whether there are products, second: value forwarded from the usual orders response. */
    val frequentProductsState = MutableLiveData<Pair<Boolean, Boolean?>>()

    // The mutable Compose states are written only by onCmsDataSuccess and onCmsDataError; screens
    // read the read-only State views declared next to them.
    val mutableListRibbon: MutableState<List<CMSSectionModel>> = mutableStateOf(emptyList())
    val listRibbon: State<List<CMSSectionModel>> = mutableListRibbon
    val mutableShowRibbon: MutableState<Boolean> = mutableStateOf(false)
    val showRibbon: State<Boolean> = mutableShowRibbon
    val mutableListBanner: MutableState<List<CMSSectionModel>> = mutableStateOf(emptyList())
    val listBanner: State<List<CMSSectionModel>> = mutableListBanner
    // Unlike the other CMS outputs, the chronometer list is LiveData. It has no initial value
    // until the first CMS answer or error.
    val mutableListChronometer = MutableLiveData<List<CMSSectionModel>>()
    val listChronometer: LiveData<List<CMSSectionModel>> = mutableListChronometer
    val mutableShowBanner: MutableState<Boolean> = mutableStateOf(false)
    val showBanner: State<Boolean> = mutableShowBanner
    val mutableListCarousel: MutableState<List<CMSSectionModel>> = mutableStateOf(emptyList())
    val listCarousel: State<List<CMSSectionModel>> = mutableListCarousel
    val showCarousel = MutableLiveData<Boolean>()
    val stateListPLUsCarousels = MutableLiveData<List<String>>()
    // Emptied on every CMS answer and refilled when the product lookup for the carousels
    // completes.
    val listCMSCarousels = MutableLiveData<List<CMSCarousel>>(ArrayList())
    // Scratch list rebuilt on each usual-orders answer; frequentProducts gets a de-duplicated copy
    // of it, not this list itself.
    val plpItems = ArrayList<PlpItem>()
    var isFirstLoad = true
    val couponActivationState = MutableLiveData<Event<CouponActivationState>>()
    val addToCartState = MutableLiveData<Event<AddToCartState>>()
    // The last successful coupon list. onCartSuccess changes quantity and loaderBuy on these same
    // objects and posts the list again.
    var coupons: List<DiscountModel> = emptyList()

    // Guest path: the guest response carries no client data, so an AssociateOrderFormId with an
    // empty OrderFormClientData is built and stored as the order form before readiness is
    // reported.
    private fun successGetOrderFormIdGuest(response: CreateOrderFormId) {
        val orderForm = AssociateOrderFormId(response.orderFormId, response.userId, OrderFormClientData())
        sharedPreferenceUtils.saveOrderForm(orderForm, application)
        setLocalOrderFormIdUseCase.execute(application, response.orderFormId)
        // The channel is associated only when tokens are stored; the association answered is kept
        // (the fashion screens read it), and the outcome never affects hasOrderForm.
        associateChannelIdFromToken(response.orderFormId)
        hasOrderForm.postValue(true)
        // The StateFlow is written directly, while the LiveData fields use postValue because the
        // thread of the repository callback is not known.
        lobbyReadyFlow.value = lobbyReadyFlow.value.copy(second = true)
        isLoadingOrderForm.postValue(false)
    }

    // Logged-in path: the associated form is stored as answered, and then the same readiness steps
    // as the guest path follow.
    private fun successGetOrderFormId(response: AssociateOrderFormId) {
        sharedPreferenceUtils.saveOrderForm(response, application)
        setLocalOrderFormIdUseCase.execute(application, response.orderFormId)
        associateChannelIdFromToken(response.orderFormId)
        hasOrderForm.postValue(true)
        lobbyReadyFlow.value = lobbyReadyFlow.value.copy(second = true)
        isLoadingOrderForm.postValue(false)
    }

    // Only logs and clears readiness; nothing here retries, so a later getOrderFormId or
    // validateSaleChannelAndOrderForm call is needed to recover.
    private fun errorGetOrderFormId(list: List<ServiceError>) {
        Firebase.crashlytics.log("errorGetOrderFormId $list")
        hasOrderForm.postValue(false)
        lobbyReadyFlow.value = lobbyReadyFlow.value.copy(second = false)
        isLoadingOrderForm.postValue(false)
    }

    // Does nothing when no tokens are stored, and the repository's error callback is ignored.
    fun associateChannelIdFromToken(orderFormId: String) {
        val tokens = sharedPreferenceUtils.getAppTokens(application, 1)
        if (tokens != null) {
            profileRepository.asociateChannelID(
                Environment.PROD, tokens.iaccessToken, tokens.accessToken, orderFormId, "exito",
                { sharedPreferenceUtils.saveOrderFormAssociation(it, application) }, { }
            )
        }
    }

    // The carousel sections are read before the product request, so mapping uses the sections as
    // they stood at call time; this view model is handed over as the carousel listener.
    fun getCarouselProducts(listProductsIds: List<String>) {
        val useCase = getCMSDataLobbyUseCase
        val listCarouselModel = mutableListCarousel.value
        useCase.productsUseCase.getProducts(listProductsIds) { products ->
            useCase.mapCarousels(listCarouselModel, products, this)
        }
    }

    // A performance trace wraps the request and is stopped on both the success path and the error
    // path before the answer is handled.
    fun getDataLobbyCMS() {
        val useCase = getCMSDataLobbyUseCase
        val performanceInstance = FirebasePerformance.getInstance()
        val trace = performanceInstance.newTrace("getDataLobbyCMS")
        trace.start()
        useCase.cmsRepository.getDataCMS(
            Environment.PROD, "exito", "f6275700-b02d-4df2-b599-43e12deaabc2",
            { response ->
                trace.stop()
                // This view model is passed as the data listener, so the mapped sections arrive in
                // onCmsDataSuccess.
                useCase.mapDataCMS(response, this)
            },
            { errors ->
                trace.stop()
                onCmsDataError(errors)
            }
        )
    }

    // Guests get Hidden without a request. Otherwise Loading is posted, then cached discounts are
    // asked for with the app config's TTL in minutes. Missing tokens or a missing sale channel end
    // in the Error state without a call to the repository.
    fun getLobbyDiscounts() {
        if (!isGuestUser()) {
            val ttlMinGetDiscountLobby = getMyDiscountAppConfigUseCase.execute().ttlMinGetDiscountLobby
            lobbyDiscountsState.postValue(Event(LobbyDiscountsState.Loading))
            val useCase = getLobbyDiscountsUseCase
            val trace = useCase.performance.newTrace("getLobbyDiscounts")
            trace.start()
            useCase.newMyDiscountRepository.setupCache(CacheConfig(useCase.context))
            val tokens = useCase.sharedPreferenceUtils.getAppTokens(useCase.context, 1)
            val saleChannel = useCase.sharedPreferenceUtils.getSaleChannel(useCase.context)
            if (tokens != null && saleChannel != null) {
                val params = RequestParamsDiscount(
                    Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito", saleChannel.id
                )
                val versionCode = useCase.appVersionProvider.getVersionCode()
                val deviceId = useCase.deviceInfoProvider.getDeviceInfo().second
                // A new random session id is made for each call and sent in the request headers.
                val sessionId = UUID.randomUUID().toString()
                useCase.newMyDiscountRepository.getDiscountsLobbyCached(
                    params,
                    DiscountRequestHeaders(versionCode, deviceId, sessionId),
                    ttlMinGetDiscountLobby,
                    { response ->
                        trace.stop()
                        useCase.mapLobbyDiscounts(response, this)
                    },
                    { errors ->
                        trace.stop()
                        onLobbyDiscountsError(errors)
                    }
                )
            } else {
                onLobbyDiscountsError(listOf(ServiceError(null, null)))
                // The trace is stopped here as well, so it never stays open when the request is
                // skipped.
                trace.stop()
            }
        } else {
            // Guests get the Hidden state without a request.
            lobbyDiscountsState.postValue(Event(LobbyDiscountsState.Hidden))
        }
    }

    /** Number of visible options of the first "wallet" detail. */
    fun getWalletVisibleOptionsCount(list: List<LobbyMainDetail>?): Int {
        if (list != null) {
            // Only the first detail with id "wallet" counts, and an option counts only when
            // visible is exactly true. A wallet with three options, two of them visible and one
            // with visible null, gives 2; a list without a wallet gives 0.
            return list
                .filter { it.id == "wallet" }
                .map { detail -> detail.options.filter { it.visible == true }.size }
                .firstOrNull() ?: 0
        }
        return 0
    }

    // Asks for an order form in three cases. A guest with tokens always requests a new guest form,
    // whatever forceUpdate is. A logged-in user with tokens and a profile requests one only when
    // none is stored or forceUpdate is true. Otherwise readiness comes from the stored form; for
    // example, a stored form with forceUpdate false posts true without a request.
    fun getOrderFormId(forceUpdate: Boolean) {
        val environment = Environment.PROD
        isLoadingOrderForm.postValue(true)
        val tokens = sharedPreferenceUtils.getAppTokens(application, 1)
        val user = sharedPreferenceUtils.getUserProfile(application)
        val orderForm = sharedPreferenceUtils.getOrderForm(application)
        if (sharedPreferenceUtils.isGuestUser(application) && tokens != null) {
            profileRepository.getOrderFormIdGuest(
                environment, tokens.iaccessToken, tokens.accessToken, "exito",
                ::successGetOrderFormIdGuest, ::errorGetOrderFormId
            )
        } else if (tokens != null && user != null && (orderForm == null || forceUpdate)) {
            // A profile without an email sends an empty string.
            profileRepository.getOrderFormId(
                environment, user.email ?: "", tokens.iaccessToken, tokens.accessToken, "exito",
                ::successGetOrderFormId, ::errorGetOrderFormId
            )
        } else {
            hasOrderForm.postValue(orderForm != null)
            lobbyReadyFlow.value = lobbyReadyFlow.value.copy(second = orderForm != null)
            isLoadingOrderForm.postValue(false)
        }
    }

    override fun onUsualOrdersSuccess(
        products: List<UsualOrderProduct>,
        isFromCache: Boolean,
        hasMorePages: Boolean,
        isRefresh: Boolean
    ) {
        // Only an empty answer while the current list is also empty reports "no products"; it
        // returns before plpItems or frequentProducts are touched.
        if (products.isEmpty()) {
            if (frequentProducts.value?.isEmpty() == true) {
                frequentProductsState.postValue(Pair(false, isRefresh))
                return
            }
        }
        plpItems.clear()
        for (product in products) {
            val partner = product.partnerOffer
            // The partner offer is copied only when the product has one; otherwise the item gets
            // null.
            val offer = if (partner != null) PartnerOffer(partner.name, partner.imageUrl, partner.description) else null
            val item = PlpItem(
                product.hasStock,
                product.isFavorite,
                product.discountPercentage?.toInt(),
                product.price,
                product.listPrice,
                product.hasDiscount,
                product.name,
                product.imageUrl,
                product.brand,
                offer,
                product.itemId,
                product.productId,
                product.sellerId,
                product.link,
                0,
                product.measurementUnit,
                product.unitMultiplier,
                product.categories,
                true,
                PromotionMapper.mapPromotions(product.promotions ?: emptyList()),
                product.productReference,
                product.skuName,
                product.clusterHighlights,
                product.sellerName,
                product.specifications
            )
            plpItems.add(item)
        }
        // distinctBy keeps the first item for each itemId, so items A, B, A become A, B. The list
        // is set synchronously with setValue, which requires the main thread, so it is in place
        // before the state pair below is delivered.
        frequentProducts.value = plpItems.distinctBy { it.itemId }.toCollection(ArrayList())
        frequentProductsState.postValue(Pair(true, isRefresh))
    }

    // loadingPco turns true before any check, so the pointsBalance mediator shows Loading; every
    // exit then reaches onBalancePcoSuccess or onBalancePcoError, and both set it back to false.
    fun getBalancePco() {
        loadingPco.postValue(true)
        val useCase = getBalancePcoUseCase
        val ipAddress = NetworkChecker.getIpAddress()
        if (!NetworkChecker.isNetworkAvailable(useCase.context)) {
            // With no network, the request is skipped and the error path runs at once.
            onBalancePcoError(listOf(NoInternetError))
        } else {
            val tokens = useCase.sharedPreferenceUtils.getAppTokens(useCase.context, 1)
            val request = BalanceProfileRequest(ipAddress)
            if (tokens != null) {
                useCase.profileRepository.getBalanceProfilePuntosColombia(
                    Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, "exito",
                    { response -> useCase.mapBalance(response, this) },
                    { errors -> onBalancePcoError(errors) }
                )
            } else {
                onBalancePcoError(listOf(ServiceError(null, null)))
            }
        }
    }

    override fun setScreen(screen: Screen) {
        screenManager.currentScreen = screen
    }

    // Lowercases the first name and capitalises each space-separated word, so "JUAN carlos"
    // becomes "Juan Carlos". A null first name gives an empty string, a logged-in user without a
    // stored profile posts nothing, and a guest gets an empty name.
    fun loadUserName() {
        if (!isGuestUser()) {
            val user = sharedPreferenceUtils.getUserProfile(application)
            if (user != null) {
                val name = (user.firstName ?: "").lowercase()
                val formatted = name.split(" ").joinToString(" ") { word ->
                    word.replaceFirstChar { it.titlecase() }
                }
                userName.postValue(formatted)
            }
        } else {
            userName.postValue("")
        }
    }

    // Sets LiveData with setValue, so it must run on the main thread;
    // validateSaleChannelAndOrderFormOnMain exists for this. Both flags go back to null first, so
    // observers see a fresh decision instead of a stale one.
    fun validateSaleChannelAndOrderForm() {
        val orderForm = sharedPreferenceUtils.getOrderForm(application)
        val saleChannel = sharedPreferenceUtils.getSaleChannel(application)
        clearSaleChannel()
        hasOrderForm.value = null
        if (saleChannel == null) {
            isLoadingOrderForm.postValue(true)
            val country = application.getString(R.string.val_deliverymethods_country)
            val deliveryCountry = DeliveryMethodsCountry(country)
            val postalCode = application.getString(R.string.val_postalcode_country)
            val postalCodeCountry = PostalCodeCountry(postalCode)
            val request = SaleChannelRequest(deliveryCountry, postalCodeCountry)
            // Without a stored channel, the channel is requested in the background; this call does
            // not set the first half of lobbyReadyFlow.
            viewModelScope.launch(dispatcher) {
                getSelectedSaleChannelUseCase.execute(request)
            }
        } else {
            hasSaleChannel.value = true
            lobbyReadyFlow.value = lobbyReadyFlow.value.copy(first = true)
        }
        // A stored order form counts as ready without a request; otherwise getOrderFormId(false)
        // decides, and it does not refresh an existing form.
        if (orderForm == null) {
            getOrderFormId(false)
        } else {
            hasOrderForm.value = true
            lobbyReadyFlow.value = lobbyReadyFlow.value.copy(second = true)
        }
    }

    // Turns coverage validation off both in the stored delivery method and in a separate stored
    // flag; nothing changes when no delivery method is stored.
    fun disableCoverageValidation() {
        val model = sharedPreferenceUtils.getDeliveryMethod(application)
        if (model != null) {
            model.validateCoverage = false
            sharedPreferenceUtils.saveDeliveryMethod(model, application)
            sharedPreferenceUtils.saveValidateCoverage(application, false)
        }
    }

    // Repeats the last frequent-products load; does nothing until a carousel has been set.
    fun reloadFrequentProducts() {
        val carousel = carouselFrequentProducts
        if (carousel != null) {
            loadFrequentProducts(carousel)
        }
    }

    // Type "DO" shows the formatted address, "PE" shows the store's complement, and any other type
    // shows nothing. An empty result is posted as null, so "PE" with a null complement posts null.
    fun loadDeliveryAddress() {
        val model = sharedPreferenceUtils.getDeliveryMethod(application)
        val address: String? = if (model != null) {
            when (model.type) {
                "DO" -> model.address?.formattedAddress ?: ""
                "PE" -> model.store?.complement ?: ""
                else -> null
            }
        } else {
            null
        }
        deliveryAddress.postValue(if (!address.isNullOrEmpty()) address else null)
    }

    fun hasDeliveryAddress(): Boolean {
        val model = sharedPreferenceUtils.getDeliveryMethod(application)
        // Checks only that an address or a store is present, whatever the method's type is.
        return model != null && (model.address != null || model.store != null)
    }

    // The carousel is stored before the checks, so a later reloadFrequentProducts can retry once
    // the profile or delivery method exists.
    fun loadFrequentProducts(carousel: CarouselFrequentProducts) {
        carouselFrequentProducts = carousel
        if (carousel.visible &&
            sharedPreferenceUtils.getUserProfile(application) != null &&
            sharedPreferenceUtils.getDeliveryMethod(application) != null
        ) {
            getUsualOrdersUseCase.execute(this)
        } else {
            // A hidden carousel, or a missing profile or delivery method, reports no products with
            // a null second value instead of a refresh flag.
            frequentProductsState.postValue(Pair(false, null))
        }
    }

    override fun onBalancePcoSuccess(pco: BalanceNewPco?) {
        // Loading ends before the balance is posted. If balanceState has not yet replaced the
        // Loading event, the pointsBalance mediator turns this false into Error.
        loadingPco.postValue(false)
        // A null balance leaves pointData as it was.
        if (pco != null) {
            pointData.postValue(
                PointDataModel(pco.pointsAmount, pco.lasUpdateDate, pco.expiringPoints, pco.expirationDate)
            )
        }
    }

    // Stores the cart's item count as a string. For a logged-in user, each coupon takes the
    // quantity of the first cart item whose plu equals the coupon's pluNumber: coupon X with cart
    // item X quantity 2 gets 2, and a coupon with no match stays at 0.
    override fun onCartSuccess(cart: CartResponse) {
        storageDataHelper.saveValue("cartItemsNumber", cart.itemsCount.toString())
        if (!isGuestUser()) {
            for (coupon in coupons) {
                coupon.quantity = 0
                coupon.loaderBuy = false
                for (item in cart.items ?: emptyList()) {
                    if (coupon.pluNumber == item.plu) {
                        coupon.quantity = item.quantity
                        break
                    }
                    coupon.quantity = 0
                }
            }
            // The changed list is posted again only when there are coupons, so an empty list posts
            // nothing.
            if (coupons.isNotEmpty()) {
                lobbyDiscountsState.postValue(Event(LobbyDiscountsState.Success(coupons)))
            }
        }
    }

    // Clears every CMS output so no earlier section stays visible; it uses setValue, so the error
    // must arrive on the main thread.
    override fun onCmsDataError(error: List<ServiceError>) {
        mutableListRibbon.value = emptyList()
        mutableShowRibbon.value = false
        mutableListBanner.value = emptyList()
        mutableShowBanner.value = false
        mutableListCarousel.value = emptyList()
        showCarousel.value = false
        stateListPLUsCarousels.value = emptyList()
        updateCmsCarousels(emptyList())
        mutableListChronometer.value = emptyList()
    }

    override fun onCmsDataSuccess(
        listRibbon: List<CMSSectionModel>,
        listBanner: List<CMSSectionModel>,
        listCarousel: List<CMSSectionModel>,
        listPLUsCarousels: List<String>,
        listChronometer: List<CMSSectionModel>
    ) {
        mutableListRibbon.value = listRibbon
        mutableShowRibbon.value = listRibbon.isNotEmpty()
        mutableListBanner.value = listBanner
        mutableShowBanner.value = listBanner.isNotEmpty()
        mutableListCarousel.value = listCarousel
        showCarousel.value = listCarousel.isNotEmpty()
        stateListPLUsCarousels.value = listPLUsCarousels
        // Carousels are emptied before the product lookup starts, so old carousels do not stay
        // shown until the new ones are mapped.
        updateCmsCarousels(emptyList())
        // The product lookup runs only when there are PLUs to look up.
        if (listPLUsCarousels.isNotEmpty()) getCarouselProducts(listPLUsCarousels)
        mutableListChronometer.value = listChronometer
    }

    override fun onOpenOrdersSuccess(getOrdersOpen: OpenOrdersResponse) {
        // The OpenOrders value is unwrapped into a plain list by the openOrders mediator.
        openOrdersState.postValue(getOrdersOpen.orders)
        loadingSpinnerState.postValue(false)
    }

    override fun onBalancePcoError(errors: List<ServiceError>) {
        // Only this exact message, ignoring case, is treated as an expired points token; any other
        // error just stops loading.
        val isTokenInvalid = errors.any { it.message.equals("TokenPCO inv\u00e1lido o vencido", ignoreCase = true) }
        if (isTokenInvalid) {
            // The trailing true flag marks the model as token-invalid; the balance fields are left
            // blank.
            pointData.postValue(PointDataModel("", "", "", "", true))
        }
        loadingPco.postValue(false)
    }

    // A success callback can still report failure through response.success, and that case posts
    // Error. On success, inventory data is copied into the coupon's existing inventoryAvailability
    // only when both exist, and active flips whatever the activate argument says, so false becomes
    // true.
    override fun onActivateCouponSuccess(
        coupon: DiscountModel,
        previousCoupon: DiscountModel?,
        activate: Boolean,
        fromDetail: Boolean,
        position: Int,
        response: ActivateCouponResponse
    ) {
        if (response.success) {
            val inventory = response.inventory
            if (inventory != null) {
                val inventoryAvailability = coupon.inventoryAvailability
                if (inventoryAvailability != null) {
                    inventoryAvailability.sellerId = inventory.sellerId
                    inventoryAvailability.plu = inventory.plu
                    inventoryAvailability.allowAddCart = inventory.allowAddCart
                    inventoryAvailability.requiredCoverageAndAvailability = inventory.requiredCoverageAndAvailability
                }
            }
            coupon.active = !coupon.active
            couponActivationState.postValue(Event(CouponActivationState.Success(coupon)))
        } else {
            couponActivationState.postValue(Event(CouponActivationState.Error(coupon)))
        }
    }

    override fun onActivateCouponError(
        errors: List<ServiceError>,
        coupon: DiscountModel,
        previousCoupon: DiscountModel?,
        activate: Boolean
    ) {
        // The coupon goes back in the Error state so the screen can restore its row.
        couponActivationState.postValue(Event(CouponActivationState.Error(coupon)))
    }

    override fun onOpenOrdersError(errors: List<ServiceError>) {
        Log.e("msg", "ERROR when obtaining getUserOrders: $errors")
        // The spinner is turned off on error as well, so the loader does not stay shown.
        loadingSpinnerState.postValue(false)
    }

    // Success is posted at once with cart quantities not yet known. The cart is then fetched, and
    // onCartSuccess fills in the quantities and posts the list again.
    override fun onLobbyDiscountsSuccess(coupons: List<DiscountModel>) {
        this.coupons = coupons
        lobbyDiscountsState.postValue(Event(LobbyDiscountsState.Success(coupons)))
        val useCase = getCartRemoteUseCase
        val tokens = useCase.sharedPreferenceUtils.getAppTokens(useCase.context, 1)
        if (tokens != null) {
            // Missing tokens or no network end in onCartError without a cart request.
            if (useCase.networkChecker.isNetworkAvailable(useCase.context)) {
                useCase.cartRepository.getCart(
                    Environment.PROD, useCase.orderFormIdProvider.getOrderFormId(),
                    tokens.iaccessToken, tokens.accessToken, "exito",
                    { response -> useCase.mapCart(response, this) },
                    { errors -> onCartError(errors) }
                )
            } else {
                onCartError(listOf(NoInternetError))
            }
        } else {
            onCartError(listOf(ServiceError(null, null)))
        }
    }

    fun clearSaleChannel() {
        // Uses setValue, so callers must be on the main thread.
        hasSaleChannel.value = null
    }

    override fun onSegmentSuccess(response: SegmentResponse) {
        segmentState.postValue(Event(SegmentState.Success(response)))
    }

    fun hasCoverageForBuyAndPickup(): Boolean {
        // The use case reads its data from the application context.
        return getHasCoverageForBuyAndPickupUseCase.execute(application)
    }

    override fun onLobbyBannersSuccess(banners: List<LobbyRedirect>) {
        bannersState.postValue(Event(LobbyBannersState.Success(banners)))
    }

    fun showLoading() {
        // Posts only true; nothing in this class posts false.
        loadingState.postValue(true)
    }

    fun isGuestUser(): Boolean {
        // Read from stored preferences on each call, so it reflects a login or logout at once.
        return sharedPreferenceUtils.isGuestUser(application)
    }

    fun saveCheckAddress(value: Boolean) {
        // Stored under the "checkAddress" key in preferences.
        sharedPreferenceUtils.saveBoolean("checkAddress", value, application)
    }

    fun updateCmsCarousels(listCMSCarousels: List<CMSCarousel>) {
        // Uses setValue, so the carousel callback and the CMS handlers that call this must run on
        // the main thread.
        this.listCMSCarousels.value = listCMSCarousels
    }

    override fun onLobbyDiscountsError(errors: List<ServiceError>) {
        // The error list is not kept; the state alone tells the screen that the coupons failed.
        lobbyDiscountsState.postValue(Event(LobbyDiscountsState.Error))
    }

    override fun onCmsCarouselsLoaded(listCMSCarousels: List<CMSCarousel>) {
        // The carousels mapped with their products replace the empty list set when the CMS data
        // arrived.
        updateCmsCarousels(listCMSCarousels)
    }

    override fun onSegmentError(errors: List<ServiceError>) {
        segmentState.postValue(Event(SegmentState.Error()))
    }

    // Delegates to screenManager with the screen passed in, not the one stored by setScreen.
    override fun getErrorMessage(
        code: String?,
        errors: List<ServiceError>,
        title: String?,
        defaultMessage: String?,
        screen: Screen?
    ): String {
        return screenManager.getErrorMessage(code, errors, title, defaultMessage, screen)
    }

    override fun onCartError(errors: List<ServiceError>) {
    }


    // Members the lobby fragment uses.

    /** The dispatcher the fragment launches this view model's load jobs on. */
    val ioDispatcher: CoroutineDispatcher get() = dispatcher
    // Shared object references, exposed so the fragment can reach them through the view model.
    val sessionStorage = SessionStorage
    val deviceStorage = DeviceStorage
    val openOrdersUseCase: GetOpenOrdersUseCase get() = getOpenOrdersUseCase

    /** Route of the redirect being opened ("MyShopping", "pdp", "plp"...). */
    var currentRoute: String = ""
    var selectedRedirect: LobbyRedirect? = null
    var openedLobbyFunction: LobbyRedirect? = null
    var deepLinkParams: Map<String, String>? = null
    var shouldReloadOrderForm = true
    var bannerPosition = 0
    /** Whether the lobby opened another screen, and whether the presale flow waits to open. */
    private var navigating = false
    private var preSaleActive = false
    // Read-only views; the private flags change only through setNavigating and setPreSaleActive.
    val isNavigating: Boolean get() = navigating
    val isPreSaleActive: Boolean get() = preSaleActive
    val promotionImpressions = HashSet<String>()

    /** First: sale channel ready, second: order form ready (lobbyReady as LiveData). */
    val lobbyLoadState = MutableLiveData(Pair(false, false))
    // Read-only view of the mirrored readiness pair.
    val lobbyLoaded: LiveData<Pair<Boolean, Boolean>> = lobbyLoadState
    // Posted true as the last step of loadLobby.
    val lobbyPreLoaded = MutableLiveData<Boolean>()
    val lobbyResponse = MutableLiveData<LobbyParametrization?>()
    // Departments are wrapped in Event and categories are not; both fall back to an empty list
    // when there is no parametrization.
    val departments = MutableLiveData<Event<List<LobbyDepartments>>>()
    val categories = MutableLiveData<List<LobbyCategories>>()
    /** The carousel's coupons once loaded (none after an error). */
    val discountsResponse = MediatorLiveData<List<DiscountModel>>()
    val highDemandEvent = MutableLiveData<Event<Boolean>>()
    val showDeliveryMethodsEvent = MutableLiveData<Event<Boolean>>()
    // Empty rather than null when the orders answer has no list.
    val openOrders = MediatorLiveData<List<Order>>()
    val isLoadingOrders = MediatorLiveData<Boolean>()
    val searchTracking = MutableLiveData<Event<String>>()
    // Posted by loadFilterServices as one comma-joined string: ["a", "b"] becomes "a,b".
    val plcLogs = MutableLiveData<String>()
    /** The PCO panel's state: Loading while the balance is asked for, then Balance, or Error. */
    val pointsBalance = MediatorLiveData<Event<PcoActionState>>()
    val walletState = MutableLiveData<Boolean>()
    val walletLoading = MutableLiveData<Boolean>()
    val isUserNotLoggedState = MutableLiveData<Boolean>()
    /** Header texts: the user's name and the delivery address. */
    val headerState = MediatorLiveData<Pair<String?, String?>>()
    /** The banners' request: loading while it runs, then the banners (none after an error). */
    val isBannerLoading = MediatorLiveData<Boolean>()
    // bannerData changes only on Success, so it keeps the previous banners after an error, while
    // bannersResponse empties.
    val bannerData = MediatorLiveData<List<LobbyRedirect>?>()
    val bannersResponse = MediatorLiveData<List<LobbyRedirect>>()
    val userSegment = MutableLiveData<Event<SegmentState>>()
    val frequentProductItems: LiveData<ArrayList<PlpItem>> get() = frequentProducts
    val frequentProductsCarousel: CarouselFrequentProducts? get() = carouselFrequentProducts
    val frequentProductsVisibility = MutableLiveData<Boolean>()
    /** Where the lobby goes next: a route name, true for the shopping home, or a LobbyRedirect. */
    val navigateEvent = MutableLiveData<Event<Any>>()

    /** A coupon of the carousel was opened (posted before its request starts). */
    val couponDetailEvent = MutableLiveData<Event<CouponAction>>()
    // Built over the same activate/deactivate use case the view model receives.
    val couponDetailUseCase = CouponDetailUseCase(activateOrDeactivateCouponUseCase)
    /** Outcome of redeeming a carousel coupon. */
    val redeemCouponEvent = MutableLiveData<Event<RedeemAction>>()
    // Built from the application passed to the constructor.
    val salesChannelProvider = SalesChannelProvider(app)
    /** (productSize, categories, then): then runs when the units fit the categories' limits. */
    val addCouponToCart: SelectionCallback<Int, List<String>, () -> Unit, Unit> = controlUnitViewModel.categoryValidator()
    /** The brand-segment request's parts (session, user document, profile service). */
    val segmentRepository: GetSegmentUseCase get() = getSegmentUseCase

    // Runs after every property above, because Kotlin runs property initializers and init blocks
    // in textual order, so each mediator and source it uses already exists.
    init {
        // viewModelScope runs on the main dispatcher, so setting the LiveData value is allowed;
        // the collection lasts until the view model is cleared, and StateFlow may skip
        // intermediate pairs.
        viewModelScope.launch { lobbyReady.collect { lobbyLoadState.value = it } }
        openOrders.addSource(openOrdersState) { openOrders.value = it?.orders ?: emptyList() }
        isLoadingOrders.addSource(loadingSpinnerState) { isLoadingOrders.value = it }
        // Each source pairs its new value with the other's current one: a posted name "Ana" with
        // no address gives ("Ana", null), and a later address X gives ("Ana", X).
        headerState.addSource(userName) { headerState.value = Pair(it, deliveryAddress.value) }
        headerState.addSource(deliveryAddress) { headerState.value = Pair(userName.value, it) }
        frequentProductsVisibility.value = false
        // Two sources feed pointsBalance: the use case's own balance state and the loading flag
        // below.
        pointsBalance.addSource(getBalancePcoUseCase.balanceState) { pointsBalance.value = it }
        pointsBalance.addSource(loadingPco) { loading ->
            if (loading == true) {
                pointsBalance.value = Event(PcoActionState.Loading)
            } else if (pointsBalance.value?.peekContent() is PcoActionState.Loading) {
                // The request ended without a balance.
                pointsBalance.value = Event(PcoActionState.Error())
            }
        }
        // Loading and Hidden leave the last list in place; only Success or Error changes it.
        discountsResponse.addSource(lobbyDiscountsState) { event ->
            when (val state = event.peekContent()) {
                is LobbyDiscountsState.Success -> discountsResponse.value = state.coupons
                is LobbyDiscountsState.Error -> discountsResponse.value = emptyList()
                else -> {}
            }
        }
        // True only while the latest banner event is Loading; loadLobbyBanners also posts true
        // directly before the request.
        isBannerLoading.addSource(bannersState) { isBannerLoading.value = it.peekContent() is LobbyBannersState.Loading }
        bannerData.addSource(bannersState) { event ->
            (event.peekContent() as? LobbyBannersState.Success)?.let { bannerData.value = it.banners }
        }
        // Empties on Error, so the screen can tell a failed load from one still running.
        bannersResponse.addSource(bannersState) { event ->
            when (val state = event.peekContent()) {
                is LobbyBannersState.Success -> bannersResponse.value = state.banners
                is LobbyBannersState.Error -> bannersResponse.value = emptyList()
                else -> {}
            }
        }
    }

    override fun onLobbyBannersError() {
        // Posts the Error state; the mediators then empty bannersResponse and turn isBannerLoading
        // off.
        bannersState.postValue(Event(LobbyBannersState.Error))
    }

    // Counts a logged-in user without stored tokens as not logged, as well as a guest.
    fun isUserNotLogged(): Boolean =
        isGuestUser() || sharedPreferenceUtils.getAppTokens(application, 1) == null

    fun setNavigating(navigating: Boolean) {
        this.navigating = navigating
    }

    fun setPreSaleActive(active: Boolean) {
        preSaleActive = active
    }

    /** The discounts' app config the carousel adapter follows. */
    fun getDiscountsConfig(): DiscountAppConfig = getMyDiscountAppConfigUseCase.execute()

    /** Name, address and order form again, e.g. after the session or the address changed. */
    fun updateSession() {
        // The order form is not read here; refreshDeliveryMethods does that.
        isUserNotLoggedState.postValue(isUserNotLogged())
        loadUserName()
        loadDeliveryAddress()
    }

    /** After the delivery sheet: the address and the order form are read again. */
    fun resetDeliveryFlow() {
        // The navigation flag is cleared and coverage validation is turned off before the address,
        // sale channel and order form are read again.
        setNavigating(false)
        disableCoverageValidation()
        refreshDeliveryMethods()
    }

    fun refreshDeliveryMethods() {
        // Sets LiveData with setValue through validateSaleChannelAndOrderForm, so it must be
        // called on the main thread.
        loadDeliveryAddress()
        validateSaleChannelAndOrderForm()
    }

    /** Whether the presale flow is to open: only while it is active and the user has an address. */
    fun checkPreSale() {
        // The flag is cleared before the event is posted, so each activation opens the presale
        // flow only once.
        if (preSaleActive && hasDeliveryAddress()) {
            preSaleActive = false
            navigateEvent.postValue(Event("preSale"))
        }
    }

    /** Everything the lobby shows, requested again. */
    fun reloadLobby() {
        // Each request starts without waiting for the others; the sale channel and the order form
        // are not checked again here.
        updateSession()
        getDataLobbyCMS()
        getLobbyDiscounts()
        loadLobbyBanners()
        reloadFrequentProducts()
    }

    // Posts loading directly and through the Loading state; the use case answers through
    // onLobbyBannersSuccess or onLobbyBannersError.
    fun loadLobbyBanners() {
        isBannerLoading.postValue(true)
        bannersState.postValue(Event(LobbyBannersState.Loading))
        getLobbyBannersUseCase.execute(this)
    }

    fun openWallet() {
        // The wallet flag is set before the navigation event, so the wallet state is posted when
        // the fragment handles the route.
        walletState.postValue(true)
        navigateEvent.postValue(Event("wallet"))
    }

    /** Tells the fragment which store services to show as filter chips. */
    fun loadFilterServices(services: List<String>) {
        // The services are only joined with commas and posted; nothing else is done with them
        // here.
        plcLogs.postValue(services.joinToString(","))
    }

    fun loadPcoBalance() {
        // The same request as getBalancePco, with its loading and error handling.
        getBalancePco()
    }

    /** Frequent products of the last carousel, or none yet. */
    fun loadFrequentProducts() {
        // Repeats the last carousel's load; does nothing before a carousel is set.
        reloadFrequentProducts()
    }

    /** The segment request's outcome, as the header shows it. */
    fun onSegmentResult(result: Result<SegmentResponse>) {
        // A failed result and a successful one without a response both post Error; otherwise the
        // response data is posted as Loaded.
        val response = result.getOrNull()
        userSegment.postValue(Event(if (response != null) SegmentState.Loaded(response.data) else SegmentState.Error()))
    }

    /** The lobby's first load: session, parametrization, sale channel and order form. */
    suspend fun loadLobby() {
        // Order matters: the session is read, the sale channel is fetched if missing, the
        // readiness flags are decided on the main thread, and only then the parametrization and
        // the pre-loaded flag are posted.
        updateSession()
        // validateSaleChannelAndOrderForm only counts a stored sale channel as ready, so one not
        // stored yet is asked for (and stored) first.
        if (sharedPreferenceUtils.getSaleChannel(application) == null) {
            val request = SaleChannelRequest(
                DeliveryMethodsCountry(application.getString(R.string.val_deliverymethods_country)),
                PostalCodeCountry(application.getString(R.string.val_postalcode_country))
            )
            getSelectedSaleChannelUseCase.execute(request)
        }
        // Runs on Main because validateSaleChannelAndOrderForm sets LiveData with setValue.
        validateSaleChannelAndOrderFormOnMain()
        val state = getLobbyParametrizationUseCase.execute()
        parametrizationState.postValue(Event(state))
        // Posted last, so observers see it only after readiness and the parametrization have been
        // handled.
        lobbyPreLoaded.postValue(true)
    }

    /** The parametrization that the lobby's sections draw from. */
    suspend fun loadLobbyData() {
        // A null parametrization posts null and skips the carousel step, but the help button,
        // banner, food home and points visibility below are still posted.
        val parametrization = getLobbyParametrizationUseCase()
        lobbyResponse.postValue(parametrization)
        val carousel = parametrization?.sectionFrequentProducts
        // The frequent-products section is kept as the carousel loadFrequentProducts() loads.
        if (carousel != null) {
            // Only visibility, title and colours are copied into the carousel model.
            carouselFrequentProducts = CarouselFrequentProducts(
                carousel.visible, carousel.title, carousel.backgroundColor, carousel.textColor
            )
            // The fragment asked for them before the section was known: they load now.
            reloadFrequentProducts()
        }
        // These come from their own use cases, not from the parametrization fetched above.
        floatingState.postValue(Event(getLobbyFloatingHelpButtonUseCase.execute()))
        myDiscountBannerState.postValue(Event(getMyDiscountBannerUseCase.execute()))
        newFoodHomeState.postValue(Event(getShowNewFoodHomeUseCase.execute()))
        isPcoBalanceVisible.postValue(getPcoParameterizationUseCase.isPcoVisible())
    }

    suspend fun loadDepartments() {
        // A null parametrization posts an empty department list.
        val parametrization = getLobbyParametrizationUseCase()
        departments.postValue(Event(parametrization?.departmentBlocks ?: emptyList()))
    }

    suspend fun loadCategories() {
        // A null parametrization or a missing block list posts an empty list.
        categories.postValue(getLobbyParametrizationUseCase()?.categoryBlocks ?: emptyList())
    }

    /** The lobby's CMS sections (ribbon, banners, carousels); bannersResponse follows the banners' request. */
    suspend fun loadBanners() {
        // Only starts the CMS request on the main thread; its sections arrive later through
        // onCmsDataSuccess or onCmsDataError.
        getDataLobbyCMSOnMain()
    }

    /** The discounts of the lobby's carousel, with the app config's cache time. */
    suspend fun loadDiscountAverages(context: Context) {
        // discountsResponse follows lobbyDiscountsState once the request answers. The coupons are
        // asked for once the sale channel is ready (the request carries it).
        withContext(Dispatchers.Main) {
            // first suspends until the sale-channel half is true and returns at once if it already
            // is. getLobbyDiscounts then runs on Main while the lambda is still inside
            // withContext.
            lobbyReady.first { it.first }
            getLobbyDiscounts()
        }
    }

    // Main-thread wrapper so the suspend loaders can call a method that uses setValue.
    private suspend fun validateSaleChannelAndOrderFormOnMain() =
        withContext(Dispatchers.Main) { validateSaleChannelAndOrderForm() }

    // Main-thread wrapper that starts the CMS request from suspend code.
    private suspend fun getDataLobbyCMSOnMain() = withContext(Dispatchers.Main) { getDataLobbyCMS() }
}
