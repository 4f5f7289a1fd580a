/*
 * Drives the screen where the user picks, geolocates, saves and deletes a delivery address, and
 * publishes each outcome through LiveData flags the screen observes. Loading goes through
 * loadAddresses, either from the stored delivery model for guests or through GetAddressesUseCase,
 * into onAddressesLoaded. That method selects the first default address, stores it as the delivery
 * choice and starts a session update. Choosing an address runs getCoordinatesAddress, then
 * updateAddressWithCoordinates, then successChooseAddress, which saves and reloads. The methods
 * share the selectedAddress and pendingAddress fields, and failures are reported to Crashlytics
 * through the delegated buildError.
 */
package com.syverio.appcompania.viewmodels.deliverymethods

import android.app.Application
import android.content.Context
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.Address
import unnamed.AddressPayload
import unnamed.AddressRequest
import unnamed.AddressesModel
import unnamed.BaseViewModel
import unnamed.ControlUnitRepository
import unnamed.CoordinateInput
import unnamed.GeoCoordinatesParam as CoordinateParams
import unnamed.CoordinateQuery
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.ErrorReporterImpl
import unnamed.GeoCoordinatesRequest
import unnamed.GetAddressesUseCase
import unnamed.NetworkChecker
import unnamed.ProductDetailCache
import unnamed.ProfileDataStore
import unnamed.ServiceError
import unnamed.SessionTokens
import unnamed.SetHasCoverageForBuyAndPickupUseCase as SetHasCoverageUseCase
import unnamed.SharedPreferenceUtils
import unnamed.StoreModel
import unnamed.UpdateLocalOrderFormShippingDataUseCase
import unnamed.UpdateSessionInput
import unnamed.UpdateSessionTokensUseCase
import unnamed.report
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the callback for both use cases: GetAddressesUseCase answers through onAddressesLoaded
 * or onAddressError, and UpdateSessionTokensUseCase answers through onSessionUpdated or
 * onSessionTokensResult, so the use cases call back into this instance and its shared state.
 */
class DeliveryOrdersMyAddressViewModel(
    app: Application,
    val controlUnitRepository: ControlUnitRepository,
    val setHasCoverageForBuyAndPickupUseCase: SetHasCoverageUseCase,
    val updateLocalOrderFormShippingDataUseCase: UpdateLocalOrderFormShippingDataUseCase,
    val getAddressesUseCase: GetAddressesUseCase,
    val productDetailCache: ProductDetailCache,
    val updateSessionTokensUseCase: UpdateSessionTokensUseCase
) : BaseViewModel(app), CoroutineScope, GetAddressesUseCase.Callback, ErrorReporter by ErrorReporterImpl(),
    UpdateSessionTokensUseCase.Callback {

    private val application = app
    /**
     * The address the session is updated for. It is set from the first default address in
     * onAddressesLoaded or from a saved response in successChooseAddress, and updateSession reads
     * only this field.
     */
    private var selectedAddress: Address? = null
    /**
     * The address being sent to the server. getCoordinatesAddress sets it, and every success or
     * failure path of an update clears it to null, so a later update without geocoding falls back
     * to selectedAddress.
     */
    private var pendingAddress: Address? = null

    /**
     * Starts as false and is never null, which the `!!` reads in onAddressesLoaded and
     * saveSelectedAddress rely on. The stored model gets its negation, so the initial false is
     * saved as validateCoverage = true.
     */
    val validateCoverageLiveData = MutableLiveData<Boolean>(false)
    /**
     * Every coroutine launched here is a child of this Job, and the getter below runs those
     * coroutines on the main dispatcher.
     */
    private val dispatcherContext = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + dispatcherContext

    override fun onCleared() {
        // Cancelling the job stops coroutines still running from deleteAddress, updateSession or
        // getCoordinatesAddress once the screen's ViewModel is discarded.
        dispatcherContext.cancel()
        super.onCleared()
    }

    val canSelectAddressLiveData = MutableLiveData<Boolean>()
    val navigateLiveData = MutableLiveData<Boolean>()
    val addressListLiveData = MutableLiveData<ArrayList<Address>?>()
    val selectedAddressLiveData = MutableLiveData<Address?>()
    val addressIndexLiveData = MutableLiveData<Int?>()
    val storeTypeLiveData = MutableLiveData<Int?>()
    val addressDeletedLiveData = MutableLiveData<Boolean>()
    val geoCoordinatesLoadingLiveData = MutableLiveData<Boolean?>(false)
    val loadingLiveData = MutableLiveData<Boolean>()
    val sessionUpdatedLiveData = MutableLiveData<Boolean?>(false)
    val errorLiveData = MutableLiveData<Boolean?>()
    val addressSavedLiveData = MutableLiveData<Boolean?>()
    val noConnectionLiveData = MutableLiveData<Boolean?>(false)
    val messageLiveData = MutableLiveData<String?>(null)
    /** The address the screen asks to delete, confirmed by the user (deleteSelectedAddress). */
    val addressToDeleteLiveData = MutableLiveData<Address?>()

    /**
     * Cleared each time successChooseAddress receives a server response.
     */
    private val addressCache = ProfileDataStore(application)

    /**
     * Both repositories are mutable properties, so they can be swapped after construction.
     */
    var profileRepository: ProfileRepository = ProfileRepository()
    var securityRepository = SecurityRepository()

    fun triggerNavigation() {
        navigateLiveData.value = true
    }

    /**
     * Sends pendingAddress, or selectedAddress when nothing is pending, to the server with the
     * given coordinates. Guests go through updateGuestAddress and other users through
     * updateAddress. A usable response ends in successChooseAddress, and any failure clears
     * pendingAddress and stops loading.
     */
    @Suppress("UNCHECKED_CAST")
    fun updateAddressWithCoordinates(coordinates: List<Double>?) {
        val environment = Environment.PROD
        if (NetworkChecker.isConnected(application)) {
            loadingLiveData.postValue(true)
            val tokens = SharedPreferenceUtils.getTokens(application, 1)
            val association = SharedPreferenceUtils.getAssociation(application)
            val userProfile = SharedPreferenceUtils.getUserProfile(application)

            // The fallback lets this method be called directly to update the current selection.
            // After getCoordinatesAddress, pendingAddress is already the geocoded address and is
            // kept.
            if(pendingAddress == null){
                pendingAddress = selectedAddress
            }

            // The tokens supply both authorization headers, and the association supplies the
            // request id, so the request cannot be built without either of them.
            if (tokens != null && association != null) {
                // Use the given coordinates only when there are exactly two of them
                val validCoordinates = if ((coordinates ?: emptyList()).size == 2) (coordinates ?: emptyList()) else listOf(0.0, 0.0)

                // Missing fields go out as empty strings, and addressType may stay null. For
                // coordinates, [4.6, -74.1] is sent unchanged, while null or [4.6] becomes [0.0,
                // 0.0]. The full name comes from the stored profile rather than the address.
                val addressPayload = AddressPayload(
                    id = pendingAddress?.id ?: "",
                    fullName = userProfile?.name.orEmpty(),
                    addressLine = pendingAddress?.addressLine ?: "",
                    complement = pendingAddress?.complement ?: "",
                    neighborhood = pendingAddress?.neighborhood ?: "",
                    state = pendingAddress?.state ?: "",
                    postalCode = pendingAddress?.postalCode ?: "",
                    coordinates = validCoordinates,
                    addressType = pendingAddress?.addressType,
                    city = pendingAddress?.city ?: "",
                    country = application.getString(R.string.val_deliverymethods_address_type)
                )

                // The address is wrapped with the association's id, not with the address id, which
                // travels inside the payload.
                val addressRequest = AddressRequest(
                    id = association.associationId,
                    address = addressPayload
                )

                // The guest endpoint answers with a list rather than a single address, so its
                // result is adapted below before it reaches successChooseAddress.
                if (SharedPreferenceUtils.isGuest(application)){
                    profileRepository.updateGuestAddress(
                        environment,
                        addressRequest,
                        tokens.iaccessToken,
                        tokens.accessToken,
                        "exito",
                        { addressListResponse ->
                            if (addressListResponse.data.addresses.isNotEmpty()){
                                // Only the first returned address is used, and any others in the
                                // response are ignored.
                                val address = addressListResponse.data.addresses[0]
                                // The Address is rebuilt by position: the response id is passed
                                // twice, an empty string third and true fifth, following the order
                                // of Address's constructor.
                                successChooseAddress(Address(
                                    address.id,
                                    address.id,
                                    "",
                                    address.coordinates,
                                    true,
                                    address.country,
                                    address.addressLine,
                                    address.complement,
                                    address.neighborhood,
                                    address.state,
                                    address.number,
                                    address.postalCode,
                                    address.addressType,
                                    address.city,
                                    address.reference))
                            } else {
                                // An empty list is not treated as an error: no error flag is
                                // posted, and only the pending address and the loading flag are
                                // reset.
                                pendingAddress = null
                                loadingLiveData.postValue(false)
                            }
                        },
                        { serviceErrors ->
                            handleServiceError(serviceErrors, "updateGuestAddress")
                        }
                    )
                }else{
                    // For registered users the response is already an Address, so it goes straight
                    // to successChooseAddress.
                    profileRepository.updateAddress(
                        environment,
                        addressRequest,
                        tokens.iaccessToken,
                        tokens.accessToken,
                        "exito",
                        this@DeliveryOrdersMyAddressViewModel::successChooseAddress,
                        { serviceErrors ->
                            handleServiceError(serviceErrors, "updateAddress")
                        }
                    )
                }
            } else {
                // Tokens or association are null
                buildError(
                    methodName = "getTokens",
                    message = "Tokens or association are null for updateAddressWithCoordinates"
                ).report(Firebase.crashlytics)
                // With no tokens or association nothing is sent, and the screen gets an error
                // while pendingAddress is dropped.
                errorLiveData.postValue(true)
                pendingAddress = null
                loadingLiveData.postValue(false)
            }
        } else {
            // Offline, no request is made and the loading and pending state are left as they were.
            noConnectionLiveData.postValue(true)
        }
    }

    /** Deletes the address the user confirmed (addressToDeleteLiveData) through deleteAddress. */
    fun deleteSelectedAddress() {
        // The confirmed address, when there is one, replaces the current selection. Otherwise the
        // address already in selectedAddressLiveData is deleted.
        addressToDeleteLiveData.value?.let { selectedAddressLiveData.value = it }
        // This guard keeps deleteAddress from reaching its `!!` on a missing id.
        if (selectedAddressLiveData.value?.id != null) deleteAddress()
    }

    /**
     * Deletes the address held in selectedAddressLiveData. Callers must make sure it has an id, as
     * deleteSelectedAddress does, or the coroutine throws at `addressId!!`.
     */
    fun deleteAddress() {
        if (NetworkChecker.isConnected(application)) {
            loadingLiveData.postValue(true)
            val tokens = SharedPreferenceUtils.getTokens(application, 1)
            // Without tokens the selection and its list index are cleared, so the next delete
            // needs a fresh choice.
            if (tokens == null) {
                buildError(
                    methodName = "getTokens",
                    message = "Error getting tokens for deleteAddress"
                ).report(Firebase.crashlytics)
                addressDeletedLiveData.postValue(false)
                selectedAddressLiveData.value = null
                addressIndexLiveData.value = null
                loadingLiveData.postValue(false)
                return
            }

            val authorization = tokens.iaccessToken
            val accessToken = tokens.accessToken
            val environment = Environment.PROD

            // The id is read inside the coroutine, on the main dispatcher, so it is the value of
            // selectedAddressLiveData when the coroutine runs.
            launch {
                val addressId = selectedAddressLiveData.value?.id
                profileRepository.deleteAddress(
                    environment,
                    addressId!!,
                    authorization,
                    accessToken,
                    "exito",
                    { _ ->
                        application.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                            .remove("DataAddressSelected").apply()
                        // After a successful delete, both the stored selected address and the
                        // stored session data are removed from the "data" preferences. This
                        // callback does not reset the loading flag.
                        application.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                            .remove("user_session_data").apply()
                        addressDeletedLiveData.postValue(true)
                    },
                    this@DeliveryOrdersMyAddressViewModel::errorDeleteAddress
                )
            }
        } else {
            noConnectionLiveData.postValue(true)
        }
    }

    /**
     * Failure path for deleteAddress. Like the missing-token path, it also clears the selection
     * and its index in addition to reporting the error.
     */
    fun errorDeleteAddress(errors: List<ServiceError>) {
        buildError(methodName = "deleteAddress", errors = errors).report(Firebase.crashlytics)
        errorLiveData.postValue(true)
        addressDeletedLiveData.postValue(false)
        selectedAddressLiveData.value = null
        addressIndexLiveData.value = null
        loadingLiveData.postValue(false)
    }

    /**
     * Shared failure path for both address update calls; service names the call in the Crashlytics
     * report. Clearing pendingAddress makes the next update fall back to selectedAddress.
     */
    fun handleServiceError(errors: List<ServiceError>, service: String) {
        buildError(methodName = service, errors = errors).report(Firebase.crashlytics)
        errorLiveData.postValue(true)
        loadingLiveData.postValue(false)
        pendingAddress = null
    }

    /**
     * Guests and registered users both end in onAddressesLoaded, guests directly and registered
     * users through the use case callback. Missing tokens or association only reports and stops
     * loading, without posting an error flag.
     */
    fun loadAddresses() {
        if (NetworkChecker.isConnected(application)) {
            loadingLiveData.postValue(true)
            val tokens = SharedPreferenceUtils.getTokens(application, 1)
            val orderForm = SharedPreferenceUtils.getAssociation(application)

            if (tokens != null && orderForm != null) {
                // Guests have no server list: the stored delivery model's address, if any, becomes
                // a one-item list. Its store is copied field by field into a StoreModel.
                if(SharedPreferenceUtils.isGuest(application)){
                    val deliveryModel = SharedPreferenceUtils.getDeliveryMethodsModel(application)
                    val address = deliveryModel?.address
                    val store = deliveryModel?.store
                    // storeModel is built even when the stored store is null, so for every guest
                    // load onAddressesLoaded runs its store branch, with all-null fields in that
                    // case.
                    val storeModel = StoreModel(
                        geoCoordinates = store?.geoCoordinates,
                        complement = store?.complement,
                        neighborhood = store?.neighborhood,
                        country = store?.country,
                        state = store?.state,
                        number = store?.number,
                        street = store?.street,
                        postalCode = store?.postalCode,
                        city = store?.city,
                        addressType = store?.addressType
                    )
                    val addresses = ArrayList<Address>()
                    address?.let { addresses.add(it) }
                    onAddressesLoaded(AddressesModel(addresses = addresses.toList(), store = storeModel))
                }else{
                    // Passing this registers the ViewModel as the callback, and the answer arrives
                    // in onAddressesLoaded or onAddressError.
                    getAddressesUseCase.getAddresses(this)
                }
            } else {
                // Builds the report message from whichever part is missing. Both null gives "
                // Tokens are null, OrderForm is null"; only the order form null gives ", OrderForm
                // is null".
                val errorMessage = when {
                    tokens == null -> " Tokens are null"
                    else -> ""
                } + when {
                    orderForm == null -> ", OrderForm is null"
                    else -> ""
                }
                buildError(message = errorMessage).report(Firebase.crashlytics)
                loadingLiveData.postValue(false)
            }
        } else {
            noConnectionLiveData.postValue(true)
        }
    }

    /**
     * Replaces the cached addresses and stores with the full received list before filtering. The
     * shown list leaves out the first default address, which becomes the selection. For [A,
     * B(default), C(default)], the list shows [A, C] and B is selected.
     */
    override fun onAddressesLoaded(addressesModel: AddressesModel) {
        SharedPreferenceUtils.clearAddressCache(application)
        SharedPreferenceUtils.clearStoreCache(application)
        SharedPreferenceUtils.saveAddresses(addressesModel.addresses ?: emptyList(), application)
        // Set only on branches that start no session update. On the default branch,
        // saveSelectedAddress posts loading false itself.
        var stopLoading = false
        val filteredAddresses = ArrayList<Address>()

        if (!addressesModel.addresses.isNullOrEmpty()) {
            filteredAddresses.addAll(addressesModel.addresses ?: emptyList())
            val firstDefault = filteredAddresses.firstOrNull { it.isDefault == true }

            if (firstDefault != null) {
                filteredAddresses.remove(firstDefault)
                addressListLiveData.postValue(filteredAddresses)
                selectedAddress = firstDefault
                saveSelectedAddress(firstDefault)
                // The false flag makes the session callbacks use loadingLiveData rather than
                // geoCoordinatesLoadingLiveData.
                updateSession(false)
            } else {
                selectedAddress = null
                addressListLiveData.postValue(filteredAddresses)
                stopLoading = true
            }
        } else {
            selectedAddress = null
            addressListLiveData.postValue(null)
            stopLoading = true
        }

        // This runs after the address branch. When both an address and a store are present, the
        // stored model ends as type "PE" with address null, overwriting the "DO" model
        // saveSelectedAddress has just written.
        addressesModel.store?.let {store ->
            val userProfile = SharedPreferenceUtils.getUserProfile(application)
            val addressTypeStore = AddressChooseBuyAndPickUpLocal(
                userProfile?.name.orEmpty(),
                store.complement,
                store.neighborhood,
                store.country,
                store.state,
                store.number,
                store.street,
                store.geoCoordinates,
                store.postalCode,
                store.city,
                store.addressType,
                null,
                null
            )
            // Reuses the stored model when there is one, so only these four fields change and its
            // other fields are kept.
            var deliveryMethodsModel = SharedPreferenceUtils.getDeliveryMethodsModel(application)
            if (deliveryMethodsModel == null) {
                deliveryMethodsModel = DeliveryMethodsModel(
                    store = addressTypeStore,
                    address = null,
                    type = "PE",
                    validateCoverage = !validateCoverageLiveData.value!!
                )
            } else {
                deliveryMethodsModel.address = null
                deliveryMethodsModel.store = addressTypeStore
                deliveryMethodsModel.type = "PE"
                deliveryMethodsModel.validateCoverage =
                    !validateCoverageLiveData.value!!
            }

            // The analytics city and state are set only when the store has a city. state may still
            // be null.
            deliveryMethodsModel.store?.city?.let { city ->
                FirebaseAnalytics.getInstance(application).setUserProperty("city", city)
                FirebaseAnalytics.getInstance(application).setUserProperty("state", deliveryMethodsModel.store?.state)
            }

            SharedPreferenceUtils.saveDeliveryMethodsModel(
                deliveryMethodsModel = deliveryMethodsModel,
                context = application
            )
            // The order form's shipping data is updated from the same model just saved, so both
            // stay in step.
            updateLocalOrderFormShippingDataUseCase.update(
                context = application,
                deliveryModel = deliveryMethodsModel
            )
            addressSavedLiveData.postValue(true)
            // Cached control unit and product details are cleared after the delivery method
            // changes.
            controlUnitRepository.clearControlUnit(application)
            productDetailCache.clear()
        }

        if(stopLoading){
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Failure callback of GetAddressesUseCase. It reports the errors, shows the error flag, stops
     * loading and drops any pending address.
     */
    override fun onAddressError(errors: List<ServiceError>){
        buildError(
            methodName = "getAddress",
            errors = errors
        ).report(Firebase.crashlytics)
        errorLiveData.postValue(true)
        loadingLiveData.postValue(false)
        pendingAddress = null
    }

    /**
     * Refreshes the session for selectedAddress. isChooseAddress picks the loading flag,
     * geoCoordinatesLoadingLiveData when true and loadingLiveData otherwise, and is passed through
     * to the callbacks as chooseAddress.
     */
    fun updateSession(isChooseAddress: Boolean) {
        if (NetworkChecker.isConnected(application)) {
            if(isChooseAddress){
                geoCoordinatesLoadingLiveData.postValue(true)
            }

            // Stays empty unless the selection has exactly two coordinates. For [4.6, -74.1] it
            // becomes "4.6,-74.1", with the first value, a comma and the second.
            var coordinates = CoordinateParams("")

            if (selectedAddress != null) {
                selectedAddress?.coordinates?.let {
                    if (it.size == 2) {
                        coordinates = CoordinateParams("${selectedAddress?.coordinates?.get(0)},${selectedAddress?.coordinates?.get(1)}")
                    }
                }

                // The tokens come from the JSON that onSessionUpdated stores under
                // "session_tokens". A missing or empty entry leaves the access token as "".
                val tokensJson = application.getSharedPreferences("data", Context.MODE_PRIVATE)
                    .getString("session_tokens", "")
                val tokens = if (tokensJson.isNullOrEmpty()) null
                else Gson().fromJson(tokensJson, SessionTokens::class.java)

                val accessToken = tokens?.accessToken ?: ""
                val input: UpdateSessionInput? = UpdateSessionInput(
                    accessToken,
                    CoordinateInput(
                        CoordinateQuery(selectedAddress!!.neighborhood ?: ""),
                        coordinates
                    )
                )

                launch {
                    if (input != null) {
                        updateSessionTokensUseCase.execute(
                            input,
                            this@DeliveryOrdersMyAddressViewModel,
                            3,
                            isChooseAddress
                        )
                    } else {
                        buildError(message = "GEOCOORDINATES_NULL").report(Firebase.crashlytics)
                    }
                }
            } else {
                // Without a selection a message is posted and only the geocoordinate loading flag
                // is reset. loadingLiveData keeps its value.
                messageLiveData.postValue("Seleccione dirección")
                geoCoordinatesLoadingLiveData.postValue(false)
            }
        } else {
            noConnectionLiveData.postValue(true)
        }
    }

    /**
     * Both branches report and post an error. They differ only in which loading flag they clear,
     * matching the one updateSession set for the same chooseAddress value.
     */
    override fun onSessionTokensResult(errors: List<ServiceError>, chooseAddress: Boolean?) {
        if (chooseAddress == true) {
            buildError(
                methodName = "updateSessionTokens",
                errors = errors
            ).report(Firebase.crashlytics)
            errorLiveData.postValue(true)
            geoCoordinatesLoadingLiveData.postValue(false)
        } else {
            buildError(
                methodName = "updateSessionTokens",
                errors = errors
            ).report(Firebase.crashlytics)
            errorLiveData.postValue(true)
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Coverage is stored first on every path. The new tokens are saved where updateSession reads
     * them next, and sessionUpdatedLiveData fires only on the choose-address path while a
     * selection exists.
     */
    override fun onSessionUpdated(tokens: SessionTokens, chooseAddress: Boolean?, isCovered: Boolean) {
        setHasCoverageForBuyAndPickupUseCase.setHasCoverage(application, isCovered)
        if (chooseAddress == true) {
            application.getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit()
                .putString("session_tokens", Gson().toJson(tokens))
                .apply()
            if(selectedAddress != null){
                geoCoordinatesLoadingLiveData.postValue(false)
                sessionUpdatedLiveData.postValue(true)
            }else{
                errorLiveData.postValue(true)
                geoCoordinatesLoadingLiveData.postValue(false)
            }
        } else {
            application.getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit()
                .putString("session_tokens", Gson().toJson(tokens))
                .apply()
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Geocodes an address from its city and postal code, then hands the two returned coordinates
     * to updateAddressWithCoordinates. This makes the address pending so that it, not the current
     * selection, is sent.
     */
    fun getCoordinatesAddress(address: Address) {
        if (NetworkChecker.isConnected(application)) {
            loadingLiveData.postValue(true)
            val tokens = SharedPreferenceUtils.getTokens(application, 1)

            if (tokens != null) {
                val authorization = tokens.iaccessToken
                val accessToken = tokens.accessToken
                // Each field is Base64-encoded with the DEFAULT flag, which appends a newline:
                // "Cali" becomes "Q2FsaQ==\n". A null city or postal code is encoded as an empty
                // string, and the country is fixed text.
                val geoCoordinatesRequest = GeoCoordinatesRequest(
                    city = Base64.encodeToString((address.city ?: "").toByteArray(Charsets.UTF_8), Base64.DEFAULT) ?: "",
                    postalCode = Base64.encodeToString((address.postalCode ?: "").toByteArray(Charsets.UTF_8), Base64.DEFAULT) ?: "",
                    country = Base64.encodeToString("exito".toByteArray(Charsets.UTF_8), Base64.DEFAULT) ?: ""
                )

                // Set before the request so that the success callback's
                // updateAddressWithCoordinates sends this address. Every failure path below clears
                // it again.
                pendingAddress = address

                launch {
                    profileRepository.getGeoCoordinatesAddress(
                        Environment.PROD,
                        geoCoordinatesRequest,
                        authorization,
                        accessToken,
                        { coordinatesResponse ->
                            updateAddressWithCoordinates(listOf(coordinatesResponse.coordinateX.toDouble(), coordinatesResponse.coordinateY.toDouble()))
                        },
                        { errors ->
                            buildError(
                                methodName = "getGeoCoordinatesAddress",
                                errors = errors
                            ).report(Firebase.crashlytics)

                            // A geocoding failure resets every loading flag and drops the pending
                            // address, so the next update falls back to selectedAddress.
                            geoCoordinatesLoadingLiveData.postValue(false)
                            errorLiveData.postValue(true)
                            loadingLiveData.postValue(false)
                            pendingAddress = null
                        }
                    )
                }
            } else {
                buildError(
                    methodName = "getTokens",
                    message = "Error getting tokens for getGeoCoordinatesAddress"
                ).report(Firebase.crashlytics)

                // With no tokens nothing was made pending, so only the flags are reset.
                geoCoordinatesLoadingLiveData.postValue(false)
                errorLiveData.postValue(true)
                loadingLiveData.postValue(false)
            }
        } else {
            noConnectionLiveData.postValue(true)
        }
    }

    /**
     * Stores the address as a home-delivery ("DO") choice with store null, pushes it to the order
     * form's shipping data and clears the dependent caches. It posts both saved and loading false,
     * and it is called from onAddressesLoaded and successChooseAddress.
     */
    fun saveSelectedAddress(address: Address){
        var deliveryMethodsModel = SharedPreferenceUtils.getDeliveryMethodsModel(application)
        if (deliveryMethodsModel == null) {
            deliveryMethodsModel = DeliveryMethodsModel(
                store = null,
                address = address,
                type = "DO",
                validateCoverage = !validateCoverageLiveData.value!!
            )
        } else {
            deliveryMethodsModel.store = null
            deliveryMethodsModel.address = address
            deliveryMethodsModel.type = "DO"
            // As in the store branch, the stored flag is the negation of validateCoverageLiveData.
            deliveryMethodsModel.validateCoverage = !validateCoverageLiveData.value!!
        }

        deliveryMethodsModel.address?.city?.let { city ->
            FirebaseAnalytics.getInstance(application).setUserProperty("city", city)
            FirebaseAnalytics.getInstance(application).setUserProperty("state", deliveryMethodsModel.address?.state)
        }

        SharedPreferenceUtils.saveDeliveryMethodsModel(deliveryMethodsModel, application)

        // Update UpdateLocalOrderFormShippingDataUseCase
        updateLocalOrderFormShippingDataUseCase.update(application, deliveryMethodsModel)

        addressSavedLiveData.postValue(true)
        controlUnitRepository.clearControlUnit(application)
        productDetailCache.clear()

        loadingLiveData.postValue(false)
    }

    /**
     * The address cache is cleared and pendingAddress reset whatever the result. A response
     * without an id only stops loading. Otherwise the address becomes the selection (the session
     * update that follows the save names its place), is saved and the list reloaded, and
     * onAddressesLoaded then takes the selection from the default flag.
     */
    fun successChooseAddress(address: Address) {
        addressCache.clear()
        pendingAddress = null
        // An id of null or "" counts as no usable address. This is the case, for instance, when a
        // guest response's first address carries an empty id.
        if (!address.id.isNullOrEmpty()) {
            selectedAddress = address
            saveSelectedAddress(address)
            loadAddresses()
        } else {
            loadingLiveData.postValue(false)
        }
    }
}
