package com.syverio.appcompania.viewmodels.deliverymethods

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.utilities.CustomAdapterModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.*
import unnamed.EditAddressData as UpdateAddressData
import unnamed.EditAddressRequest as UpdateAddressRequest
import unnamed.NewAddressRequest as AddressRequest

class DeliveryOrdersAddAddressViewModel(
    app: Application,
    val controlUnitRepository: ControlUnitRepository,
    val updateLocalOrderFormShippingDataUseCase: UpdateLocalOrderFormShippingDataUseCase,
    val setHasCoverageForBuyAndPickupUseCase: SetHasCoverageForBuyAndPickupUseCase,
    val getAddressesUseCase: GetAddressesUseCase,
    val productDetailCache: ProductDetailCache,
    val updateSessionTokensUseCase: UpdateSessionTokensUseCase,
) : BaseViewModel(app),
    CoroutineScope,
    GetAddressesUseCase.Callback,
    ErrorReporter,
    UpdateSessionTokensUseCase.Callback {
    val stateHolder = ScreenManager()
    // saveAddress compares typeAddEdit against these two keys to choose between creating and
    // editing.
    val addAddressKey: String = "IsAddAddress"
    val editAddressKey: String = "IsEditAddress"


    var applicationContext: Application = app
    var shouldRetry = false
    var coverageDisabled = ii5(false)
    val job: of8 = zc8.b() as of8
    override val coroutineContext: CoroutineContext
        get() {
            // Coroutines started with launch here run on the main dispatcher.
            return Dispatchers.Main + job
        }

    var selectedDepartment: ii5<CustomAdapterModel> = ii5()

    var selectedCity: ii5<CustomAdapterModel> = ii5()

    var cityList: ii5<List<Department>> = ii5(null)

    var complement: ii5<String> = ii5()

    var selectedAddress: ii5<AddressModel> = ii5()

    val isSuccessUpdate: ii5<Boolean> = ii5()

    val isSuccessAdd: ii5<Boolean> = ii5()

    val isLoading: ii5<Boolean> = ii5(false)

    val isAddressError: ii5<Boolean?> = ii5(null)

    val isError: ii5<Boolean> = ii5()

    var isNoConnection: ii5<Boolean> = ii5(false)

    val isAddressSaved: ii5<Boolean> = ii5()

    val loginCache = ProfileDataStore(applicationContext)

    var profileRepository: ProfileRepository = ProfileRepository()

    val securityRepository = SecurityRepository()

    override fun setScreen(screen: Screen) {
        // getErrorMessage uses this screen, so it should be set before any request can fail.
        stateHolder.screen = screen
    }

    override fun getErrorMessage(
        parentService: String?,
        errors: List<ServiceError>,
        step: String?,
        message: String?,
        screen: Screen?
    ): String =
        stateHolder.getErrorMessage(
            parentService,
            errors,
            step,
            message,
            screen
        )

    override fun onAddressesLoaded(addressesModel: AddressesModel) {
        val addressList = mutableListOf<Address>()
        val addresses = addressesModel.addresses
        // An empty or null list stops loading and reports the address-error flag as false.
        if (!addresses.isNullOrEmpty()) {
            addressList.addAll(addresses)
            // The default address is kept only if it matches both the entered complement and the
            // selected address name, when those are set. Any mismatch drops it and falls through
            // to the no-address outcome below.
            var addressModel = addressList.find { it.isDefault == true }

            if (complement.d() != null) {
                if (addressModel?.complement != complement.d()) {
                    addressModel = null
                }
            }

            if (selectedAddress.d() != null) {
                if (addressModel?.addressName != selectedAddress.d()?.addressName) {
                    addressModel = null
                }
            }

            addressModel?.let {
                // persistAddress must run before updateSession, which reads the delivery method
                // back from preferences.
                persistAddress(it)
                updateSession()
                // Returning here skips the loading and error reset below, because updateSession
                // now owns those flags.
                return
            }
            isLoading.j(false)
            isAddressError.j(false)
        } else {
            isLoading.j(false)
            isAddressError.j(false)
        }
    }

    override fun onAddressError(errors: List<ServiceError>) {
        // A failed address fetch is recorded, then the screen leaves loading and reports the
        // address-error flag as false.
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = "getAddress",
                errors = errors
            ),
            Firebase.crashlytics
        )
        isLoading.j(false)
        isAddressError.j(false)
    }

    // Coverage is stored before the new tokens are saved. Guests finish with a successful add,
    // while registered users get isAddressError set to true.
    override fun onTokensUpdated(tokens: SessionTokens, isClosed: Boolean?, coverage: Boolean) {
        setHasCoverageForBuyAndPickupUseCase.execute(applicationContext, coverage)
        SharedPreferenceUtils.saveSessionTokens(tokens, applicationContext)
        isLoading.j(false)
        isSuccessUpdate.j(true)
        if (SharedPreferenceUtils.isGuestUser(applicationContext)) {
            isSuccessAdd.j(true)
        } else {
            isAddressError.j(true)
        }

    }

    override fun onSessionTokensError(errors: List<ServiceError>, isClosed: Boolean?) {
        val message = getErrorMessage(
            parentService = "SECURITY_REPOSITORY_UPDATESESSIONTOKENS",
            errors = errors
        )
        Firebase.crashlytics.recordException(Throwable(message))
        isLoading.j(false)
        val prefs =
            applicationContext.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Same guest split as onTokensUpdated, but both branches report failure.
        if (prefs.getBoolean("loggedGuestUser", false)) {
            isSuccessAdd.j(false)
        } else {
            isAddressError.j(false)
        }
    }

    fun getCoordinatesAddress(typeAddEdit: String, isCoverageValid: Boolean?) {
        if (NetworkChecker.isConnected(applicationContext)) {

            val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
            // Loading is raised before the token check, so the missing-token branch must lower it
            // again.
            isLoading.j(true)

            if (tokens != null) {
                // Throws if no department has been selected yet. Base64.DEFAULT wraps lines and
                // ends the output with a newline, so "acme" is sent as "YWNtZQ==\n".
                val encodedDepartmentId: String = Base64.encodeToString(
                    selectedDepartment.d()!!.id.toByteArray(AppEncodings.DEFAULT_CHARSET),
                    Base64.DEFAULT
                ) ?: ""
                val encodedStreetNumber: String = Base64.encodeToString(
                    (complement.d() ?: "").toByteArray(
                        AppEncodings.DEFAULT_CHARSET
                    ),
                    Base64.DEFAULT
                ) ?: ""
                val encodedCompanyKeyword: String = Base64.encodeToString(
                    "acme".toByteArray(
                        AppEncodings.DEFAULT_CHARSET
                    ),
                    Base64.DEFAULT
                ) ?: ""
                val geoCoordinatesRequest = GeoCoordinatesRequest(
                    encodedDepartmentId,
                    encodedStreetNumber,
                    encodedCompanyKeyword
                )

                // False and null both skip geocoding and save with an empty GeoCoordinatesAddress.
                if (isCoverageValid == true) {
                    launch {
                        profileRepository.getGeoCoordinatesAddress(
                            Environment.PROD,
                            geoCoordinatesRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            {
                                saveAddress(
                                    typeAddEdit, it

                                )
                            },
                            {
                                CoroutineResultHelper.recordError(
                                    getErrorMessage(
                                        parentService = "getGeoCoordinatesAddress",
                                        errors = it
                                    ),
                                    Firebase.crashlytics
                                )
                                // A failed geocode also marks buy-and-pickup coverage as
                                // unavailable.
                                setHasCoverageForBuyAndPickupUseCase.execute(applicationContext, false)
                                isLoading.j(false)
                                isError.j(true)
                            }
                        )
                    }
                } else {
                    saveAddress(
                        typeAddEdit, GeoCoordinatesAddress()
                    )
                }
            } else {
                CoroutineResultHelper.recordError(
                    getErrorMessage(
                        parentService = "getTokens",
                        message = "Error getting tokens for getGeoCoordinatesAddress"
                    ),
                    Firebase.crashlytics
                )
                isLoading.j(false)
                isError.j(true)
            }
        } else {
            isNoConnection.j(true)
        }


    }

    fun getListCity() {
        if (NetworkChecker.isConnected(applicationContext)) {
            val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
            if (tokens != null) {
                launch {
                    profileRepository.getDepartmentsAndCities(
                        Environment.PROD,
                        applicationContext.getString(R.string.val_deliverymethods_type),
                        tokens.iaccessToken,
                        tokens.accessToken,
                        "acme",
                        {
                            cityList.j(it)
                        },
                        {
                            CoroutineResultHelper.recordError(
                                getErrorMessage(
                                    parentService = "getDepartmentsAndCities",
                                    errors = it
                                ),
                                Firebase.crashlytics
                            )
                            isError.j(true)
                            // On failure the list is reset to null, so findSelectedDepartmentCity
                            // returns null until it is reloaded.
                            cityList.j(null)
                        }
                    )
                }
            } else {
                cityList.l(null)
            }
        } else {
            isNoConnection.j(true)
        }
    }

    fun findSelectedDepartmentCity(): City? {
        var cityName: String? = selectedCity.d()?.id

        // Bogotá is looked up under Cundinamarca
        if (cityName != null && cityName.equals("Bogotá", true)) {
            cityName = "Cundinamarca"
        }
        // The department is matched by name against selectedCity's id, and the city inside it by
        // code against selectedDepartment's id. The result is null when cityList is not loaded or
        // either lookup misses.
        val departmentCity: Department? = cityList.d()?.find {
            it.name == cityName
        }
        departmentCity?.let {
            return it.cities?.find { cityList ->
                cityList.code == selectedDepartment.d()?.id
            }
        }
        return null
    }

    fun saveAddress(
        typeAddEdit: String,
        geoCoordinatesAddress: GeoCoordinatesAddress
    ) {
        // typeAddEdit must equal addAddressKey or editAddressKey exactly; any other value returns
        // without touching any state. Both branches need tokens, stored guest data and a resolved
        // city before sending anything.
        if (typeAddEdit == addAddressKey) {
            if (NetworkChecker.isConnected(applicationContext)) {
                isLoading.j(true)
                val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
                val storedGuestDataModel = SharedPreferenceUtils.getStoredGuestData(applicationContext)
                val userData = SharedPreferenceUtils.getUserProfile(applicationContext)
                val city = findSelectedDepartmentCity()
                // Order is latitude then longitude; updateSession reads them back in that order.
                val geoCoordinates = listOf<Double>(
                    geoCoordinatesAddress.latitude.toDouble(),
                    geoCoordinatesAddress.longitude.toDouble()
                )

                if (tokens != null && storedGuestDataModel != null && city != null) {
                    val addressRequest = AddressRequest(
                        fullName = "${userData?.firstName.orEmpty()} ${userData?.lastName.orEmpty()}",
                        address = geoCoordinatesAddress.address,
                        country = applicationContext.getString(R.string.val_deliverymethods_country),
                        city = city.cityName,
                        complement = complement.d().orEmpty(),
                        geoCoordinates = geoCoordinates,
                        postalCode = city.postalCode,
                        neighborhood = city.code,
                        addressName = applicationContext.getString(R.string.val_deliverymethods_address_type)
                    )
                    val createGuestAddressRequest = CreateAddressRequest(
                        email = storedGuestDataModel.userId,
                        address = addressRequest
                    )
                    // Guests and registered users go to different endpoints with the same request
                    // body.
                    if ((SharedPreferenceUtils.isGuestUser(
                            applicationContext
                        ))
                    ) {
                        profileRepository.createGuestAddress(
                            Environment.PROD,
                            createGuestAddressRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "acme",
                            CreateGuestAddressSuccessCallback(this),
                            CreateGuestAddressErrorCallback(this)
                        )
                    } else {
                        profileRepository.setAddress(
                            Environment.PROD,
                            createGuestAddressRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "acme",
                            SetAddressSuccessCallback(this),
                            SetAddressErrorCallback(this)
                        )
                    }
                } else {
                    isLoading.j(false)
                    isSuccessAdd.j(false)
                }
            } else {
                isNoConnection.j(true)
            }
        } else if (typeAddEdit == editAddressKey) {
            if (NetworkChecker.isConnected(applicationContext)) {
                val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
                val storedGuestDataModel = SharedPreferenceUtils.getStoredGuestData(applicationContext)
                val userData = SharedPreferenceUtils.getUserProfile(applicationContext)
                val city = findSelectedDepartmentCity()
                val geoCoordinates = listOf<Double>(
                    geoCoordinatesAddress.latitude.toDouble(),
                    geoCoordinatesAddress.longitude.toDouble()
                )

                if (tokens != null && storedGuestDataModel != null && city != null) {
                    val addressRequest = UpdateAddressData(
                        id = selectedAddress.d()!!.addressName,
                        fullName = "${userData?.firstName.orEmpty()} ${userData?.lastName.orEmpty()}",
                        email = "",
                        address = geoCoordinatesAddress.address,
                        country = applicationContext.getString(R.string.val_deliverymethods_country),
                        city = city.cityName,
                        complement = complement.d().orEmpty(),
                        geoCoordinates = geoCoordinates,
                        postalCode = city.postalCode,
                        neighborhood = city.code,
                        addressName = applicationContext.getString(R.string.val_deliverymethods_address_type)
                    )
                    val updateGuestAddressRequest = UpdateAddressRequest(
                        email = storedGuestDataModel.userId,
                        address = addressRequest
                    )
                    if ((SharedPreferenceUtils.isGuestUser(
                            applicationContext
                        ))
                    ) {
                        profileRepository.updateGuestAddress(
                            Environment.PROD,
                            updateGuestAddressRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "acme",
                            UpdateGuestAddressSuccessCallback(this),
                            UpdateGuestAddressErrorCallback(this)
                        )
                    } else {
                        profileRepository.updateAddress(
                            Environment.PROD,
                            updateGuestAddressRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "acme",
                            UpdateAddressSuccessCallback(this),
                            UpdateAddressErrorCallback(this)
                        )
                    }

                } else {
                    CoroutineResultHelper.recordError(
                        getErrorMessage(
                            parentService = "getTokens",
                            message = "Error getting tokens for updateguestAddress/updateAddress"
                        ),
                        Firebase.crashlytics
                    )
                    isLoading.j(false)
                    isSuccessUpdate.j(false)
                }
            } else {
                isNoConnection.j(true)
            }
        }
    }

    fun persistAddress(address: Address) {
        var deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
        if (deliveryModel == null) {
            // Choosing an address always clears any selected store and sets the type to "DO".
            // Coverage validation is the inverse of coverageDisabled, which starts as false.
            deliveryModel = DeliveryMethodsModel(
                store = null,
                address = address,
                type = "DO",
                validateCoverage = !coverageDisabled.d()!!
            )
        } else {
            deliveryModel.store = null
            deliveryModel.address = address
            deliveryModel.type = "DO"
            deliveryModel.validateCoverage = !coverageDisabled.d()!!
        }

        val city: String? = deliveryModel.address?.city
        val state: String? = deliveryModel.address?.state

        // Analytics properties are set only when a city is known; state may still be null.
        if (city != null) {
            FirebaseAnalytics.getInstance(applicationContext).setUserProperty("city", city)
            FirebaseAnalytics.getInstance(applicationContext).setUserProperty("state", state)
        }

        // The delivery method is saved before the order form update and the control unit refresh
        // run. The product detail cache is cleared afterwards.
        SharedPreferenceUtils.saveDeliveryMethods(deliveryModel, applicationContext)
        updateLocalOrderFormShippingDataUseCase.execute(
            applicationContext,
            deliveryModel
        )
        controlUnitRepository.refresh(applicationContext)
        productDetailCache.clear()
        isAddressSaved.j(true)
    }

    fun handleAddError(errors: List<ServiceError>, parentService: String) {
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = parentService,
                errors = errors
            ),
            Firebase.crashlytics
        )
        isError.j(true)
        isLoading.j(false)
        isSuccessAdd.j(false)
    }

    fun handleUpdateError(errors: List<ServiceError>, parentService: String) {
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = parentService,
                errors = errors
            ),
            Firebase.crashlytics
        )
        isError.j(true)
        isLoading.j(false)
        isSuccessUpdate.j(false)
    }

    fun updateSession() {
        if (NetworkChecker.isConnected(applicationContext)) {
            isLoading.j(true)

            var coordinates = Coordinates("")
            val deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
            Log.d("message::", deliveryModel?.address.toString())
            if (deliveryModel?.address != null) {
                val address = deliveryModel.address!!
                val geoCoordinates: List<Double> =
                    address.coordinates ?: emptyList()
                // Coordinates are sent only when exactly two values are stored, as in
                // "4.6,-74.08". Otherwise the request carries Coordinates("").
                if (geoCoordinates.size == 2) {
                    val latitude = geoCoordinates[0]
                    val longitude = geoCoordinates[1]
                    val coordinate = "$latitude,$longitude"
                    coordinates = Coordinates(
                        coordinate
                    )
                }

                val sessionTokens = SharedPreferenceUtils.getSessionTokens(applicationContext)

                val neighborhood = address.neighborhood

                val sessionUpdateRequest = SessionUpdateRequest(
                    sessionTokens?.accessToken ?: "",
                    AddressWithLocation(
                        neighborhood = Neighborhood(
                            neighborhood ?: "",
                        ),
                        coordinates = coordinates
                    )
                )

                launch {
                    if (sessionUpdateRequest != null) {
                        updateSessionTokensUseCase.execute(
                            sessionUpdateRequest,
                            this@DeliveryOrdersAddAddressViewModel
                        )
                    } else {
                        CoroutineResultHelper.recordError(
                            getErrorMessage(
                                message = "GEOCOORDINATES_NULL"
                            ),
                            Firebase.crashlytics
                        )
                    }
                }
            } else {
                // Without a stored address, guests get a failed add and registered users get the
                // address-error outcome.
                isLoading.j(false)
                if (SharedPreferenceUtils.isGuestUser(
                        applicationContext
                    )
                ) {
                    isSuccessAdd.j(false)
                } else {
                    isAddressError.j(false)
                }
            }

        } else {
            isNoConnection.j(true)
        }
    }

    fun handleAddressList(response: List<Address>) {
        // save address directly
        if (SharedPreferenceUtils.isGuestUser(
                applicationContext
            ) && response.isNotEmpty()
        ) {
            persistAddress(response[0])
            updateSession()
        } else {
            // With coverage disabled no lookup is needed, and the add is reported as successful.
            if (coverageDisabled.d() == true) {
                isLoading.j(false)
                isSuccessAdd.j(true)
            } else {
                if (NetworkChecker.isConnected(applicationContext)) {
                    val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
                    val storedGuestDataModel =
                        SharedPreferenceUtils.getStoredGuestData(applicationContext)

                    if (tokens != null && storedGuestDataModel != null) {
                        if ((SharedPreferenceUtils.isGuestUser(applicationContext))) {
                            // A guest with an empty response has the stored delivery address
                            // routed through onAddressesLoaded, so both user types share one
                            // matching path.
                            val deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
                            val addresses = mutableListOf<Address>()
                            deliveryModel?.address?.let { addresses.add(it) }
                            val addressesModel = AddressesModel(addresses, 2)
                            onAddressesLoaded(
                                addressesModel
                            )
                        } else {
                            // Registered users fetch their addresses remotely; the result arrives
                            // in onAddressesLoaded or onAddressError.
                            getAddressesUseCase.execute(this)
                        }
                    } else {
                        isLoading.j(false)
                        isAddressError.j(false)
                    }
                } else {
                    isNoConnection.j(true)
                }
            }
        }
    }

    fun clearErrorState() {
        // Null is the neutral state, distinct from the true and false outcomes set elsewhere.
        isAddressError.l(null)
    }

    fun onAddressSelected(response: Address) {
        // The login cache is cleared before the address is persisted for either user type.
        loginCache.clear()

        val isLoggedGuestUser = applicationContext.getSharedPreferences(
            "data",
            Context.MODE_PRIVATE
        ).getBoolean("loggedGuestUser", false)

        // The guest flag is read from the "data" preferences key "loggedGuestUser", as in
        // onSessionTokensError.
        if (isLoggedGuestUser) {
            persistAddress(response)
            updateSession()
        } else {
            persistAddress(response)
            updateSession()
            if (coverageDisabled.d() == true) {
                if (shouldRetry) {
                    persistAddress(response)
                }
            } else {
                persistAddress(response)
            }
        }

    }

    // profile: the members the add-address screen calls.

    /** Whether the chosen city has home delivery (null until the save button asks). */
    var coverage: Boolean? = null

    /**
     * Starts the form: the departments and their cities (getListCity), and the department of the
     * current delivery address chosen, so that its cities can be picked.
     */
    fun initialize() {
        coverage = null
        getListCity()
        SharedPreferenceUtils.getDeliveryMethods(applicationContext)?.address?.state?.takeIf { it.isNotBlank() }?.let {
            selectedCity.j(CustomAdapterModel(it, it))
        }
    }

    /** The city picked (the form's list gives its code). */
    fun setSelectedDepartment(cityCode: String?) {
        val city = cityList.d()?.flatMap { it.cities }?.firstOrNull { it.code == cityCode }
        selectedDepartment.j(if (city == null) null else CustomAdapterModel(city.code, city.cityName))
    }

    /** The department picked: its cities can then be picked, and a city picked before is dropped. */
    fun setSelectedCity(department: Any?) {
        val name = (department as? Department)?.name ?: department?.toString() ?: return
        selectedCity.j(CustomAdapterModel(name, name))
        selectedDepartment.j(null)
    }

    /**
     * Decides coverage from the lookup's status: 200 (answered with coordinates) covers; any other
     * status, or 0 when no answer came in time, covers only while coverage is not checked.
     */
    fun evaluateCoverage(status: Int) {
        coverage = status == 200 || coverageDisabled.d() == true
    }

    /**
     * The save button: the chosen city's coverage is asked (checkaddresscoverage) and, when it has
     * coverage, the address is located and saved (getCoordinatesAddress, then setAddress or
     * createGuestAddress and the choice of the new address). True once the address is saved as
     * the delivery address; false when the city has no coverage or saving failed. A lookup that
     * does not answer in time throws TimeoutCancellationException.
     */
    suspend fun validateCoverage(): Boolean? {
        val city = findSelectedDepartmentCity()
        val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
        if (city == null || tokens == null || complement.d().isNullOrBlank()) {
            isAddressError.j(true)
            return false
        }
        return kotlinx.coroutines.withTimeout(COVERAGE_TIMEOUT_MS) {
            val status = if (coverageDisabled.d() == true) 200 else kotlinx.coroutines.suspendCancellableCoroutine<Int> { answer ->
                val encode = { value: String -> Base64.encodeToString(value.toByteArray(AppEncodings.DEFAULT_CHARSET), Base64.DEFAULT) }
                profileRepository.getGeoCoordinatesAddress(
                    Environment.PROD,
                    GeoCoordinatesRequest(encode(city.cityName), encode(complement.d().orEmpty()), encode("acme")),
                    tokens.iaccessToken,
                    tokens.accessToken,
                    { if (answer.isActive) answer.resume(200) {} },
                    { errors -> if (answer.isActive) answer.resume(errors.firstOrNull()?.code?.toIntOrNull() ?: 404) {} }
                )
            }
            evaluateCoverage(status)
            if (coverage != true) {
                isAddressError.j(true)
                return@withTimeout false
            }
            isAddressError.j(null)
            awaitSaved { getCoordinatesAddress(addAddressKey, coverageDisabled.d() != true) }
        }
    }

    /** Runs [save] and waits for its outcome: the address saved as the delivery address, or a failure. */
    private suspend fun awaitSaved(save: () -> Unit): Boolean = kotlinx.coroutines.suspendCancellableCoroutine { answer ->
        var armed = false
        val observers = mutableListOf<Pair<androidx.lifecycle.LiveData<*>, androidx.lifecycle.Observer<Any?>>>()
        fun finish(result: Boolean) {
            if (!armed || !answer.isActive) return
            observers.forEach { (data, observer) -> (data as androidx.lifecycle.LiveData<Any?>).removeObserver(observer) }
            answer.resume(result) {}
        }
        fun watch(data: androidx.lifecycle.LiveData<*>, outcome: (Any?) -> Boolean?) {
            val observer = androidx.lifecycle.Observer<Any?> { value -> outcome(value)?.let { finish(it) } }
            @Suppress("UNCHECKED_CAST")
            (data as androidx.lifecycle.LiveData<Any?>).observeForever(observer)
            observers += data to observer
        }
        watch(isAddressSaved) { if (it == true) true else null }
        watch(isError) { if (it == true) false else null }
        watch(isSuccessAdd) { if (it == false) false else null }
        watch(isAddressError) { if (it == false && isAddressSaved.d() != true) false else null }
        watch(isNoConnection) { if (it == true) false else null }
        armed = true
        answer.invokeOnCancellation { observers.forEach { (data, observer) -> (data as androidx.lifecycle.LiveData<Any?>).removeObserver(observer) } }
        save()
    }

    companion object {
        /** How long the save button waits for the coverage lookup and the save. */
        const val COVERAGE_TIMEOUT_MS = 20_000L
    }

    // delivery: the members the edit-address screen calls.

    /** The address edited (the screen's argument) and whether it is the chosen one. */
    val delivery = ii5<AddressModel>()
    var isNewAddress: Boolean = false

    /** The menu was opened from the checkout. */
    val isCheckoutFlow = ii5(false)

    /** The form: the department's and the city's names, and the street typed. */
    val department = ii5<String>()
    val city = ii5<String>()
    val address = ii5<String>()

    /** The departments, and the chosen department's cities, as the form's lists show them. */
    val locations = ii5<List<Suggestion>>()
    val cities = ii5<List<Suggestion>>()

    /** The form changed (a department or a city picked); the screen checks its save button. */
    val formChanged = ii5<Boolean>()

    /** The changed address was saved; the screen goes back. */
    val addressUpdated = ii5<Boolean>()

    /** Events that close the form (none of this view model's steps raises them). */
    val dismissEvent = ii5<Boolean>()
    val cancelEvent = ii5<Boolean>()

    private var prefilled = false

    private val editFormFiller = androidx.lifecycle.Observer<Any?> { fillEditForm() }

    init {
        cityList.observeForever(editFormFiller)
        delivery.observeForever(editFormFiller)
    }

    override fun onCleared() {
        cityList.removeObserver(editFormFiller)
        delivery.removeObserver(editFormFiller)
        coroutineContext.cancel()
        super.onCleared()
    }

    /** The edit screen's error report for a failed step. */
    override fun buildErrorMessage(message: String): String = getErrorMessage(null, emptyList(), message)

    /**
     * The departments loaded: the lists are shown, and (once) the edited address's department,
     * city and street fill the form.
     */
    private fun fillEditForm() {
        val departments = cityList.d() ?: return
        val model = delivery.d()
        if (model != null && !prefilled) {
            prefilled = true
            selectedAddress.j(model)
            val found = departments.firstOrNull { it.name.equals(model.state, true) }
            if (found != null) {
                selectDepartment(found.id)
                found.cities.firstOrNull { it.cityName.equals(model.city, true) }?.let { selectCity(it.code) }
            }
            address.j(model.street ?: model.complement.orEmpty())
            // Shown again now that the city is chosen.
            cities.j(cities.d())
        }
        locations.j(departments.map { Suggestion(it.id, it.name) })
    }

    /** The department list asked again (its button). */
    fun loadDepartments() {
        if (cityList.d() == null) getListCity() else locations.j(locations.d())
    }

    /** A department picked (by its id): its cities become the second list, a city picked before is dropped. */
    fun selectDepartment(departmentId: String) {
        val found = cityList.d()?.firstOrNull { it.id == departmentId } ?: return
        setSelectedCity(found)
        department.j(found.name)
        city.j(null)
        cities.j(found.cities.map { Suggestion(it.code, it.cityName) })
        formChanged.j(true)
    }

    /** A city picked (by its code). */
    fun selectCity(cityCode: String) {
        setSelectedDepartment(cityCode)
        city.j(selectedDepartment.d()?.name)
        formChanged.j(true)
    }

    /**
     * The save button: an empty street, department or city is refused on the form; otherwise the
     * street's coverage and coordinates are asked (getGeoCoordinatesAddress) and the changed
     * address is saved (saveAddress: updateAddress, or updateGuestAddress for a guest). A place
     * without coverage is refused on the form.
     */
    fun deliverable() {
        val street = address.d().orEmpty().trim()
        if (street.isEmpty() || department.d().isNullOrBlank() || findSelectedDepartmentCity() == null) {
            isAddressError.j(true)
            return
        }
        complement.j(street)
        isAddressError.j(null)
        launch {
            val saved = try {
                kotlinx.coroutines.withTimeout(COVERAGE_TIMEOUT_MS) { awaitUpdated { getCoordinatesAddress(editAddressKey, true) } }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                false
            }
            if (saved) addressUpdated.j(true) else isAddressError.j(true)
        }
    }

    /**
     * Runs [save] and waits for the changed address to be saved (the addresses reloaded after
     * it, whether or not it is chosen again), or for a failure.
     */
    private suspend fun awaitUpdated(save: () -> Unit): Boolean = kotlinx.coroutines.suspendCancellableCoroutine { answer ->
        val watched = listOf<androidx.lifecycle.LiveData<*>>(isAddressSaved, isAddressError, isError, isSuccessUpdate, isNoConnection)
        var armed = false
        lateinit var observer: androidx.lifecycle.Observer<Any?>
        fun finish(result: Boolean) {
            if (!armed || !answer.isActive) return
            @Suppress("UNCHECKED_CAST")
            watched.forEach { (it as androidx.lifecycle.LiveData<Any?>).removeObserver(observer) }
            answer.resume(result) {}
        }
        observer = androidx.lifecycle.Observer<Any?> {
            when {
                isAddressSaved.d() == true || isAddressError.d() == false -> finish(true)
                isError.d() == true || isSuccessUpdate.d() == false || isNoConnection.d() == true -> finish(false)
            }
        }
        isAddressSaved.j(null)
        isError.j(null)
        isSuccessUpdate.j(null)
        @Suppress("UNCHECKED_CAST")
        watched.forEach { (it as androidx.lifecycle.LiveData<Any?>).observeForever(observer) }
        armed = true
        save()
    }
}
