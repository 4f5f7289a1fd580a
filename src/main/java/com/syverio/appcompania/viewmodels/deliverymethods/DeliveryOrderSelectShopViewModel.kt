/*
 * Coordinates the screens where a user picks a store to buy an order and pick it up. The user
 * chooses a city (fetchStores or loadStores, then onShopSelected) and then one of its stores
 * (onSellerSelected). confirmSelection sends that choice for the stored order form and, on
 * success, saveStore makes it the stored delivery method. requestCoverage sends the stored store's
 * country and coordinates with the session tokens, and the use case answers through
 * updateSessionOnResponseSuccess or onUpdateSessionTokensError. Repository callbacks re-enter the
 * main dispatcher through launch before touching LiveData, and shared preferences hold the state
 * that refreshStoreState and saveShippingAddress read back.
 */
package com.syverio.appcompania.viewmodels.deliverymethods

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import com.syverio.appcompania.models.utilities.CustomAdapterModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import unnamed.AddressesResponse
import unnamed.AppTokens
import unnamed.ChooseBuyAndPickUpRequest
import unnamed.Dependency
import unnamed.Environment
import unnamed.ShippingAddressRequest
import unnamed.BaseViewModel2
import unnamed.City
import unnamed.ControlUnitRepository
import unnamed.CountryParam
import unnamed.CoroutineResultHelper
import unnamed.CoverageRequest
import unnamed.ErrorReporter
import unnamed.GetAddressesUseCase
import unnamed.LocationQuery
import unnamed.NavigationHelper
import unnamed.NetworkChecker
import unnamed.ProductDetailCache
import unnamed.ProfileDataStore
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.Seller
import unnamed.ServiceError
import unnamed.SessionTokens
import unnamed.SetHasCoverageForBuyAndPickupUseCase
import unnamed.SharedPreferenceUtils
import unnamed.StringConcat
import unnamed.UpdateLocalOrderFormShippingDataUseCase
import unnamed.UpdateSessionTokensRequest
import unnamed.UpdateSessionTokensUseCase
import unnamed.UserProfile

/**
 * Serves as its own coroutine scope and as the callback of the address and session-token use
 * cases, so those results arrive in the overrides below.
 */
class DeliveryOrderSelectShopViewModel(
    app: Application,
    private val controlUnitRepository: ControlUnitRepository,
    private val updateLocalOrderFormShippingDataUseCase: UpdateLocalOrderFormShippingDataUseCase,
    private val setHasCoverageForBuyAndPickupUseCase: SetHasCoverageForBuyAndPickupUseCase,
    private val getAddressesUseCase: GetAddressesUseCase,
    private val productDetailCache: ProductDetailCache,

    private val updateSessionTokensUseCase: UpdateSessionTokensUseCase
) : BaseViewModel2(app), CoroutineScope, GetAddressesUseCase.Callback,
    ErrorReporter, UpdateSessionTokensUseCase.Callback {

    /**
     * Holds the Screen given to setScreen, and every error message is built through it.
     */
    private val screenHolder = ScreenManager()

    /**
     * The store the flow is working on. onShopSelected clears it, onSellerSelected and
     * requestCoverage set it, and confirmSelection sends it, so a null here blocks confirmation.
     */
    var selectedStore: AddressChooseBuyAndPickUpLocal? = null
    private var application = app
    /**
     * Read when the session update succeeds: false leads to hasSessionStore and true to
     * navigateToPickUp.
     */
    var isLoading  = MutableLiveData(false)
    /**
     * Parent Job of every coroutine launched here. Once cancelCoroutines cancels it, new launches
     * in this scope are cancelled at once, so late repository callbacks no longer change the
     * LiveData.
     */
    private val ioDispatcher = Job()

    var shopAdapterState = MutableLiveData<CustomAdapterModel>()

    var pickUpAdapterState = MutableLiveData<CustomAdapterModel>()

    val isCoverageChecked = MutableLiveData<Boolean>()

    /**
     * Cities of the first list; null means not loaded yet or no stored tokens.
     */
    var shopList = MutableLiveData<List<City>?>(null)
        private set

    /**
     * Stores of the picked city as Seller items; null while none are loaded.
     */
    var sellerList = MutableLiveData<List<Seller>?>(null)
        private set

    val hasStoreSelected = MutableLiveData<Boolean>()
    val hasSessionStore = MutableLiveData<Boolean>()
    val navigateToPickUp = MutableLiveData<Boolean>()
    val showErrorState = MutableLiveData<Boolean>()
    val isBuyEnabled = MutableLiveData<Boolean>()
    val isPickUpEnabled = MutableLiveData<Boolean>()
    val hasCoverage = MutableLiveData(false)
    var isStoreSavedState = MutableLiveData(false)
    var isNavigationCleared = MutableLiveData(true)
    var storeComplement = MutableLiveData<String>()
    var showPermissionError  = MutableLiveData(false)

    private var profileRepository  = ProfileRepository()

    private val cacheRepository = ProfileDataStore(this.application)

    val storeNameState = MutableLiveData<String>()

    val securityRepository = SecurityRepository()

    /**
     * Derives the saved-store flags from the stored delivery method, not from selectedStore.
     */
    fun refreshStoreState() {
        val deliveryMethodsModel =
            SharedPreferenceUtils.getDeliveryMethodsModel(application)
        val sharedPreferences = SharedPreferenceUtils.getPreferences(application)
        val storeNameInShard =
            sharedPreferences.getString("DataDeliveryMethodNameStore", "")
        val storeComplement = deliveryMethodsModel?.store?.complement
        // With a store complement, the shown text is built from the saved store name and the
        // complement, the store counts as saved and hasCoverage is false. Without one, both flags
        // are reversed. Both branches set isNavigationCleared to false.
        if (storeComplement != null) {
            this.storeComplement.value = NavigationHelper.concat(
                storeNameInShard,
                deliveryMethodsModel.store?.complement ?: ""
            )
            isStoreSavedState.value = true
            hasCoverage.value = false
            clearNavigation()
        } else {
            isStoreSavedState.value = false
            hasCoverage.value = true
            clearNavigation()
        }
    }

    override fun onAddressesLoaded(addressesModel: AddressesResponse) {
        setAddressFromResponse(addressesModel, null, null)
    }

    /**
     * locationId and id pass straight into the built store; onAddressesLoaded passes null for
     * both.
     */
    fun setAddressFromResponse(response: AddressesResponse, locationId: String?, id: Int?) {
        if (response.data != null) {
            // The user's name comes from the JSON profile saved under "profile"; an empty or
            // missing entry leaves both name parts null.
            val profileJson = application.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("profile", "")
            val userProfile = if(profileJson.isNullOrEmpty()) null else {
                Gson().fromJson(profileJson, UserProfile::class.java)
            }
            val data = response.data!!
            selectedStore = with(data) {
                AddressChooseBuyAndPickUpLocal(
                    StringConcat.join( userProfile?.firstName," ", userProfile?.lastName),
                    address,
                    city,
                    department,
                    neighborhood,
                    street,
                    number,
                    geoCoordinates,
                    zipCode,
                    country,
                    region,
                    locationId,
                    id
                )
            }
            // In both branches the flags are recomputed from the stored delivery method, so a
            // loaded address alone never marks a store as saved.
            refreshStoreState()
        } else {
            refreshStoreState()
        }
    }

    override fun onGetAddressError(errors: List<ServiceError>) {
        CoroutineResultHelper.logError(
            buildErrorMessage("getAddress", errors),
            Firebase.crashlytics
        )
        // The error flag is raised, and refreshStoreState still sets the saved-store flags from
        // whatever is stored.
        showErrorState.value = true
        clearNavigation()
        refreshStoreState()
    }

    /**
     * Request a valid coverage.
     */
    fun requestCoverage() {
        // Without a network only showPermissionError is set. With one, isBuyEnabled turns true and
        // stays true until a response or a missing store turns it off.
        if (NetworkChecker.isNetworkAvailable(application)) {
            isBuyEnabled.value = true
            var latLong: LocationQuery = LocationQuery("")
            val deliveryMethodsModel = SharedPreferenceUtils.getDeliveryMethodsModel(application)
            // The stored delivery method's store, not the one picked on screen, replaces
            // selectedStore here, so the request concerns what was saved.
            if (deliveryMethodsModel?.store != null) {
                val store = deliveryMethodsModel.store
                selectedStore = store
                store!!
                // Coordinates are only sent when both latitude and longitude are present
                if ((store.geoCoordinates ?: emptyList()).size == 2) {
                    val local = selectedStore!!
                    val geoCoordinates = local.geoCoordinates ?: emptyList()
                    val lat0 = geoCoordinates[0]
                    val long1 = geoCoordinates[1]
                    // Example: coordinates [4.65, -74.05] give "4.65,-74.05"; any other count
                    // leaves the empty query built above.
                    latLong = LocationQuery("${lat0},${long1}")
                }
                // A missing token or country is sent as an empty string rather than stopping the
                // request.
                val accessToken = SharedPreferenceUtils.getSessionTokens(application)?.accessToken ?: ""
                val countryCode = selectedStore!!.country ?: ""
                val countryParam = CountryParam(countryCode)
                val coverageRequest = CoverageRequest(countryParam, latLong)
                val sessionTokensRequest = UpdateSessionTokensRequest(accessToken, coverageRequest)
                // The result comes back through updateSessionOnResponseSuccess or
                // onUpdateSessionTokensError on this instance.
                updateSessionTokensUseCase.execute(sessionTokensRequest, this@DeliveryOrderSelectShopViewModel)
            } else {
                // No stored store: nothing is sent and buying stays disabled.
                isBuyEnabled.value = false
            }
        } else {
            showPermissionError.value = true
        }
    }

    override fun setScreen(screen: Screen) {
        screenHolder.screen = screen
    }

    override fun buildErrorMessage(
        source: String?,
        errors: List<ServiceError>,
        code: String?,
        detail: String?,
        screen: Screen?
    ): String {
        return screenHolder.buildErrorMessage(source, errors, code, detail, screen)
    }

    override fun cancelCoroutines() {
        coroutineContext.cancel()
    }

    fun clearNavigation() {
        // Both branches of refreshStoreState and the address error path call this, so any of them
        // resets the flag to false.
        isNavigationCleared.value = false
    }

    override fun updateSessionOnResponseSuccess(
        tokens: SessionTokens,
        shouldIncreaseSessionId: Boolean?,
        hasCoverage: Boolean
    ) {
        // The coverage answer is stored at once, before the launched block below runs.
        setHasCoverageForBuyAndPickupUseCase.execute(application, hasCoverage)
        launch {
            delay(10000)
            val tokensJson = Gson().toJson(tokens)
            val sharedPreferences = application.getSharedPreferences("data", Context.MODE_PRIVATE)
            sharedPreferences.edit().putString("session_tokens", tokensJson).apply()
            // With a store, isLoading chooses the outcome: false raises hasSessionStore and true
            // raises navigateToPickUp. Without a store, the error state is shown. Every branch
            // turns buying off.
            if (selectedStore != null) {
                if (isLoading.value == false) {
                    isBuyEnabled.value = false
                    hasSessionStore.value = true
                } else {
                    isBuyEnabled.value = false
                    navigateToPickUp.value = true
                }
            } else {
                showErrorState.value = true
                isBuyEnabled.value = false
            }
        }
    }

    override fun onUpdateSessionTokensError(
        errors: List<ServiceError>,
        shouldIncreaseSessionId: Boolean?
    ) {
        // The failure is reported twice: once as a recorded exception under one source name, and
        // once through logError under "updateSessionTokens".
        val errorMessage = buildErrorMessage("SECURITY_REPOSITORY_UPDATESESSIONTOKENS", errors)
        Firebase.crashlytics.recordException(Throwable(errorMessage))
        CoroutineResultHelper.logError(
            buildErrorMessage("updateSessionTokens", errors),
            Firebase.crashlytics
        )
        showErrorState.value = true
        isBuyEnabled.value = false
    }

    /**
     * Uses the main dispatcher so that every launch may call setValue, which LiveData only allows
     * on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + ioDispatcher

    // delivery: the members the store screens call (the choice of a pickup store).

    /** The Application, under the names the store screens read it. */
    val context: Application get() = application
    val appContext: Application get() = application

    /** The stored store was confirmed on the buy-and-pickup screen. */
    val isStoreConfirmed = MutableLiveData(false)

    /** Loads the stored delivery methods when none are stored (the user's addresses, getAddresses). */
    val deliveryMethodsLoader: GetAddressesUseCase get() = getAddressesUseCase

    /** The stores (dependencies) of the city picked last. */
    private var cityStores: List<Dependency> = emptyList()

    /** The error report of a failed step of the store screens. */
    override fun buildErrorMessage(message: String): String = buildErrorMessage(null, emptyList(), message)

    /**
     * Gives the same text as buildErrorMessage(message): the message fills the third argument,
     * with no source and no service errors.
     */
    fun getOperationError(message: String): String = buildErrorMessage(message)

    /** The cities with pickup stores (availablelocations/PE) become the first list. */
    fun fetchStores(tokens: AppTokens) {
        // Both callbacks launch on the main dispatcher before touching LiveData, so the value is
        // set on the main thread whichever thread the repository answers on.
        profileRepository.getCities(
            Environment.PROD, PICKUP_MODE, tokens.iaccessToken, tokens.accessToken, PARTNER,
            { cities -> launch { shopList.setValue(cities) } },
            { errors -> launch { onStoresError("getCities", errors) } }
        )
    }

    /** The cities asked again with the stored tokens (none without them). */
    fun loadStores() {
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
        // Without stored tokens, the list is cleared to null and no request is made.
        if (tokens != null) fetchStores(tokens) else shopList.setValue(null)
    }

    /**
     * A city picked: its stores (availablelocations/PE/<city>) become the second list, and a store
     * picked before is dropped.
     */
    fun onShopSelected(city: City?) {
        // Every earlier store choice is reset before the request, so a store of the previous city
        // can't be confirmed. With a null city or no tokens, the method stops after this reset.
        shopAdapterState.setValue(city?.let { CustomAdapterModel(it.code, it.cityName) })
        pickUpAdapterState.setValue(null)
        sellerList.setValue(null)
        cityStores = emptyList()
        selectedStore = null
        hasStoreSelected.setValue(false)
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
        if (city == null || tokens == null) return
        profileRepository.getDependencies(
            Environment.PROD, PICKUP_MODE, city.code, tokens.iaccessToken, tokens.accessToken, PARTNER,
            { stores ->
                launch {
                    // cityStores keeps the full Dependency records, because Seller holds only code
                    // and name, and onSellerSelected needs the address.
                    cityStores = stores
                    sellerList.setValue(stores.map { Seller(sellerId = it.code, sellerName = it.name) })
                }
            },
            { errors -> launch { onStoresError("getDependencies", errors) } }
        )
    }

    /** A store picked: it is the store to confirm, with its city, for the signed-in user. */
    fun onSellerSelected(seller: Seller?) {
        // Both lookups go by code. A null seller, a store not in cityStores, or a city missing
        // from shopList leaves selectedStore null and hasStoreSelected false.
        val store = cityStores.firstOrNull { it.code == seller?.sellerId }
        val city = shopList.getValue()?.firstOrNull { it.code == shopAdapterState.getValue()?.id }
        pickUpAdapterState.setValue(seller?.let { CustomAdapterModel(it.sellerId, it.sellerName.orEmpty()) })
        val profile = SharedPreferenceUtils.getUserProfile(application)
        // The arguments are positional. Missing name parts become empty strings, and trim removes
        // the lone space when both are empty. A city code that isn't an integer gives a null id.
        selectedStore = if (store == null || city == null) null else AddressChooseBuyAndPickUpLocal(
            StringConcat.join(profile?.firstName.orEmpty(), " ", profile?.lastName.orEmpty()).trim(),
            store.address, store.name, COUNTRY, city.departmentId, null, store.address, null,
            city.postalCode, city.cityName, PICKUP_ADDRESS_TYPE, store.code, city.code.toIntOrNull()
        )
        hasStoreSelected.setValue(selectedStore != null)
    }

    /**
     * The store confirmed: the order form is to be picked up there (choosebuyandpickup); then it
     * is the stored delivery method (type "PE", its name under "DataDeliveryMethodNameStore").
     */
    fun confirmSelection() {
        val store = selectedStore
        val tokens = SharedPreferenceUtils.getAppTokens(application, 1)
        val orderFormId = SharedPreferenceUtils.getOrderForm(application)?.orderFormId
        // The network is checked first, so without it the error flag isn't raised even when data
        // is missing.
        if (!NetworkChecker.isNetworkAvailable(application)) {
            showPermissionError.setValue(true)
            return
        }
        // Needs a picked store, stored tokens and a non-empty order form id; any gap shows the
        // error state and sends nothing.
        if (store == null || tokens == null || orderFormId.isNullOrEmpty()) {
            showErrorState.setValue(true)
            return
        }
        // Turning the flag off while the request runs blocks a second confirm. The failure path
        // turns it back on, and the success path leaves it off.
        hasStoreSelected.setValue(false)
        profileRepository.chooseBuyAndPickUpDelivery(
            Environment.PROD, ChooseBuyAndPickUpRequest(orderFormId, store.dependencyCode.orEmpty()),
            tokens.iaccessToken, tokens.accessToken, PARTNER,
            { launch { saveStore(store) } },
            { errors ->
                launch {
                    onStoresError("chooseBuyAndPickUpDelivery", errors)
                    hasStoreSelected.setValue(true)
                }
            }
        )
    }

    private fun saveStore(store: AddressChooseBuyAndPickUpLocal) {
        // An existing stored method is changed in place and keeps its other fields; otherwise a
        // new one is made. In both cases the address field is cleared.
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(application)?.apply {
            this.store = store
            address = null
            type = DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP
        } ?: DeliveryMethodsModel(store, null, DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP, true)
        SharedPreferenceUtils.saveDeliveryMethods(method, application)
        // Saves the store's neighborhood field as the name that refreshStoreState and
        // saveShippingAddress read back.
        SharedPreferenceUtils.getPreferences(application).edit()
            .putString("DataDeliveryMethodNameStore", store.neighborhood).apply()
        // The control unit data and the product detail cache are cleared each time a store is
        // saved.
        controlUnitRepository.clearControlUnit(application)
        productDetailCache.clear()
        storeNameState.setValue(store.neighborhood)
        isPickUpEnabled.setValue(true)
    }

    /** The session follows the chosen store (requestCoverage); the choice is then checked once. */
    fun updateCoverageStatus() {
        // Once the flag is true, later calls do nothing. It is set even when requestCoverage finds
        // no network or no stored store, so the request isn't retried.
        if (isCoverageChecked.getValue() == true) return
        requestCoverage()
        isCoverageChecked.setValue(true)
    }

    /**
     * The buy-and-pickup screen opened with a stored delivery method: a stored pickup store (with
     * its dependency) becomes the local order form's shipping data; otherwise the stored state is
     * shown as it is.
     */
    fun saveShippingAddress(request: ShippingAddressRequest, dependencyCode: String?, idCity: Int?) {
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(application)
        // All three must hold: the stored type is the shop type, a store is stored, and
        // dependencyCode is non-empty.
        if (method?.type == DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP && method.store != null && !dependencyCode.isNullOrEmpty()) {
            updateLocalOrderFormShippingDataUseCase.execute(application, method)
            refreshStoreState()
            // Prefers the name saved by saveStore and falls back to the request's neighborhood.
            storeNameState.setValue(
                SharedPreferenceUtils.getPreferences(application).getString("DataDeliveryMethodNameStore", null)
                    ?: request.storeAddress.neighborhood.orEmpty()
            )
            isStoreSavedState.setValue(true)
            isStoreConfirmed.setValue(true)
            hasStoreSelected.setValue(true)
        } else {
            // refreshStoreState may set isStoreSavedState to true from a stored complement; the
            // next line overrides it to false.
            refreshStoreState()
            isStoreSavedState.setValue(false)
        }
    }

    /**
     * Shared failure path of the city, store and confirm requests: it logs with the step's name
     * and shows the error state.
     */
    private fun onStoresError(source: String, errors: List<ServiceError>) {
        CoroutineResultHelper.logError(buildErrorMessage(source, errors), Firebase.crashlytics)
        showErrorState.setValue(true)
    }

    companion object {
        /** The delivery mode of buy and pick up, as availablelocations names it. */
        const val PICKUP_MODE = "PE"
        /**
         * Sent with every city, store and confirm request made here.
         */
        const val PARTNER = "exito"
        /**
         * Passed into every store built in onSellerSelected, as is the constant below.
         */
        const val COUNTRY = "COL"
        const val PICKUP_ADDRESS_TYPE = "pickup"
    }
}
