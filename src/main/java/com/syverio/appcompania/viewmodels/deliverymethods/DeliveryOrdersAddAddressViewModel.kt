/*
 * Runs the add-address and edit-address screens for delivery orders. It loads departments with
 * their cities and resolves the picked department and city to a City. It then geocodes the street,
 * saves the address through ProfileRepository and makes it the delivery address. Server answers
 * come back through callbacks and are reported only as MutableLiveData flags, which the screens
 * observe. validateCoverage and deliverable turn those flags into one Boolean with awaitSaved and
 * awaitUpdated. cityList must be loaded (getListCity, initialize) before anything is picked,
 * because every lookup searches it. Launched work runs on Dispatchers.Main, where the many
 * setValue calls are allowed.
 */
package com.syverio.appcompania.viewmodels.deliverymethods

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.utilities.CustomAdapterModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.*
import unnamed.EditAddressData as UpdateAddressData
import unnamed.EditAddressRequest as UpdateAddressRequest
import unnamed.NewAddressRequest as AddressRequest

/**
 * Acts as its own callback for GetAddressesUseCase (onAddressesLoaded, onAddressError) and
 * UpdateSessionTokensUseCase (onTokensUpdated, onSessionTokensError), passing `this` to both use
 * cases.
 */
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
    /**
     * Holds the screen given to setScreen and builds every message that getErrorMessage returns.
     */
    val stateHolder = ScreenManager()
    /**
     * The only two typeAddEdit values saveAddress acts on; any other string makes it do nothing at
     * all, and leaves isLoading as it was.
     */
    val addAddressKey: String = "IsAddAddress"
    val editAddressKey: String = "IsEditAddress"


    var applicationContext: Application = app
    /**
     * Read only by onAddressSelected, where, while coverage is disabled, it decides whether the
     * address is persisted a second time.
     */
    var shouldRetry = false
    /**
     * Starts false and is read with !! in persistAddress, so it must never be set to null. When
     * true, validateCoverage skips the lookup, evaluateCoverage accepts any status and
     * handleAddressList ends the add flow without reloading addresses.
     */
    var coverageDisabled = MutableLiveData(false)
    val job: CompletableJob = Job()
    /**
     * Main plus one shared job: launched blocks can call setValue, and onCleared cancels all of
     * them at once.
     */
    override val coroutineContext: CoroutineContext
        get() {
            return Dispatchers.Main + job
        }

    /**
     * Holds the picked city as its code and name (see setSelectedDepartment).
     * findSelectedDepartmentCity compares its id with City.code, and getCoordinatesAddress encodes
     * that id as the first request field.
     */
    var selectedDepartment: MutableLiveData<CustomAdapterModel> = MutableLiveData()

    /**
     * Holds a department name as both id and name. findSelectedDepartmentCity looks up the
     * Department whose name equals this id.
     */
    var selectedCity: MutableLiveData<CustomAdapterModel> = MutableLiveData()

    /**
     * Departments with their cities. It is null until getListCity succeeds and null again after a
     * failure; fillEditForm observes it.
     */
    var cityList: MutableLiveData<List<Department>> = MutableLiveData(null)

    /**
     * The typed street. It is Base64-encoded into the geocoding requests, copied into the saved
     * address, and compared by onAddressesLoaded with the default address's complement.
     */
    var complement: MutableLiveData<String> = MutableLiveData()

    /**
     * The address being edited. saveAddress's edit branch reads its addressName with !!, so it
     * must be set before an edit is saved; fillEditForm sets it.
     */
    var selectedAddress: MutableLiveData<AddressModel> = MutableLiveData()

    /**
     * Set true by onTokensUpdated and false when an edit cannot be sent or fails; awaitUpdated
     * treats false as failure.
     */
    val isSuccessUpdate: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set true at the end of a guest's flow and false on add failures; awaitSaved treats false as
     * failure but ignores true.
     */
    val isSuccessAdd: MutableLiveData<Boolean> = MutableLiveData()

    val isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Tri-state. null means no verdict yet and true means the form was refused, though
     * onTokensUpdated also sets true for a signed-in user. false means no address was chosen or
     * reloading failed; awaitSaved reads it as failure, awaitUpdated as success.
     */
    val isAddressError: MutableLiveData<Boolean?> = MutableLiveData(null)

    val isError: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set true by every network step when NetworkChecker reports no connection; none of those
     * paths resets isLoading.
     */
    var isNoConnection: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Set true only at the end of persistAddress. Both await helpers resolve true on it.
     */
    val isAddressSaved: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Cleared by onAddressSelected before a picked address is stored.
     */
    val loginCache = ProfileDataStore(applicationContext)

    var profileRepository: ProfileRepository = ProfileRepository()

    val securityRepository = SecurityRepository()

    /**
     * Stores the screen on stateHolder, which getErrorMessage then formats with.
     */
    override fun setScreen(screen: Screen) {
        stateHolder.screen = screen
    }

    /**
     * Passes all five arguments straight to stateHolder. Callers here name only some of them, so
     * the rest take the defaults of the overridden ErrorReporter declaration.
     */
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

    /**
     * Keeps the address flagged isDefault only if it agrees with the form. For example, with
     * complement "Calle 10" and a default whose complement is "Calle 11", nothing is kept. A kept
     * address is persisted and sent to updateSession; otherwise loading ends with isAddressError
     * false.
     */
    override fun onAddressesLoaded(addressesModel: AddressesModel) {
        val addressList = mutableListOf<Address>()
        val addresses = addressesModel.addresses
        if (!addresses.isNullOrEmpty()) {
            addressList.addAll(addresses)
            var addressModel = addressList.find { it.isDefault == true }

            // Each filter applies only when the form holds a value, so an unset complement or
            // selectedAddress never discards the default.
            if (complement.getValue() != null) {
                if (addressModel?.complement != complement.getValue()) {
                    addressModel = null
                }
            }

            if (selectedAddress.getValue() != null) {
                if (addressModel?.addressName != selectedAddress.getValue()?.addressName) {
                    addressModel = null
                }
            }

            addressModel?.let {
                persistAddress(it)
                updateSession()
                // Returning here leaves isLoading true, because updateSession turns it on again
                // and its callbacks end it.
                return
            }
            isLoading.setValue(false)
            isAddressError.setValue(false)
        } else {
            isLoading.setValue(false)
            isAddressError.setValue(false)
        }
    }

    /**
     * Logs under "getAddress" to Crashlytics and ends the same way as finding no matching address.
     */
    override fun onAddressError(errors: List<ServiceError>) {
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = "getAddress",
                errors = errors
            ),
            Firebase.crashlytics
        )
        isLoading.setValue(false)
        isAddressError.setValue(false)
    }

    /**
     * Stores the coverage flag and the new session tokens, then signals the end of the flow:
     * isSuccessAdd true for a guest, isAddressError true otherwise.
     */
    override fun onTokensUpdated(tokens: SessionTokens, isClosed: Boolean?, coverage: Boolean) {
        setHasCoverageForBuyAndPickupUseCase.execute(applicationContext, coverage)
        SharedPreferenceUtils.saveSessionTokens(tokens, applicationContext)
        isLoading.setValue(false)
        isSuccessUpdate.setValue(true)
        if (SharedPreferenceUtils.isGuestUser(applicationContext)) {
            isSuccessAdd.setValue(true)
        } else {
            isAddressError.setValue(true)
        }

    }

    /**
     * Decides guest status by reading "loggedGuestUser" from the "data" preferences directly, not
     * through SharedPreferenceUtils.isGuestUser.
     */
    override fun onSessionTokensError(errors: List<ServiceError>, isClosed: Boolean?) {
        val message = getErrorMessage(
            parentService = "SECURITY_REPOSITORY_UPDATESESSIONTOKENS",
            errors = errors
        )
        Firebase.crashlytics.recordException(Throwable(message))
        isLoading.setValue(false)
        val prefs =
            applicationContext.getSharedPreferences("data", Context.MODE_PRIVATE)
        if (prefs.getBoolean("loggedGuestUser", false)) {
            isSuccessAdd.setValue(false)
        } else {
            isAddressError.setValue(false)
        }
    }

    /**
     * Sets isLoading before any work and requires selectedDepartment, which is read with !!. It
     * builds a three-field request of Base64 text (picked city id, street, "acme"). With
     * Base64.DEFAULT each field ends with a line break.
     */
    fun getCoordinatesAddress(typeAddEdit: String, isCoverageValid: Boolean?) {
        if (NetworkChecker.isConnected(applicationContext)) {

            val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
            isLoading.setValue(true)

            if (tokens != null) {
                val encodedDepartmentId: String = Base64.encodeToString(
                    selectedDepartment.getValue()!!.id.toByteArray(AppEncodings.DEFAULT_CHARSET),
                    Base64.DEFAULT
                ) ?: ""
                val encodedStreetNumber: String = Base64.encodeToString(
                    (complement.getValue() ?: "").toByteArray(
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

                // Only a true isCoverageValid geocodes. false or null saves a default
                // GeoCoordinatesAddress(), so the address and coordinates come from its defaults
                // instead of a lookup.
                if (isCoverageValid == true) {
                    launch {
                        profileRepository.getGeoCoordinatesAddress(
                            Environment.PROD,
                            geoCoordinatesRequest,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            {
                                // Success goes straight on to saveAddress with the geocoded
                                // result, and isLoading stays true.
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
                                // A failed lookup also stores "no coverage" for buy and pickup
                                // through the use case before reporting isError.
                                setHasCoverageForBuyAndPickupUseCase.execute(applicationContext, false)
                                isLoading.setValue(false)
                                isError.setValue(true)
                            }
                        )
                    }
                } else {
                    saveAddress(
                        typeAddEdit, GeoCoordinatesAddress()
                    )
                }
            } else {
                // Missing app tokens are logged under "getTokens" and reported as isError; nothing
                // is sent.
                CoroutineResultHelper.recordError(
                    getErrorMessage(
                        parentService = "getTokens",
                        message = "Error getting tokens for getGeoCoordinatesAddress"
                    ),
                    Firebase.crashlytics
                )
                isLoading.setValue(false)
                isError.setValue(true)
            }
        } else {
            isNoConnection.setValue(true)
        }


    }

    /**
     * Loads departments and cities for the delivery type from the string resources. The result
     * lands in cityList, which triggers fillEditForm.
     */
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
                            cityList.setValue(it)
                        },
                        {
                            CoroutineResultHelper.recordError(
                                getErrorMessage(
                                    parentService = "getDepartmentsAndCities",
                                    errors = it
                                ),
                                Firebase.crashlytics
                            )
                            isError.setValue(true)
                            cityList.setValue(null)
                        }
                    )
                }
            } else {
                // Missing tokens only null the list, with no error flag; postValue delivers the
                // null later on the main thread.
                cityList.postValue(null)
            }
        } else {
            isNoConnection.setValue(true)
        }
    }

    /**
     * Two-step lookup: find the Department whose name equals selectedCity's id, then its City
     * whose code equals selectedDepartment's id. For example, department "Norte" and city code
     * "001" give Norte's city 001. It returns null when either pick is missing, the list is
     * unloaded or nothing matches.
     */
    fun findSelectedDepartmentCity(): City? {
        var cityName: String? = selectedCity.getValue()?.id

        // Bogotá is looked up under Cundinamarca
        if (cityName != null && cityName.equals("Bogotá", true)) {
            cityName = "Cundinamarca"
        }
        val departmentCity: Department? = cityList.getValue()?.find {
            it.name == cityName
        }
        departmentCity?.let {
            return it.cities?.find { cityList ->
                cityList.code == selectedDepartment.getValue()?.id
            }
        }
        return null
    }

    /**
     * Sends the address to one of four endpoints: create or update, each as a guest or signed-in
     * user. The callback objects receive this view model. A request needs app tokens, stored guest
     * data and a resolved City; otherwise the step fails.
     */
    fun saveAddress(
        typeAddEdit: String,
        geoCoordinatesAddress: GeoCoordinatesAddress
    ) {
        if (typeAddEdit == addAddressKey) {
            if (NetworkChecker.isConnected(applicationContext)) {
                isLoading.setValue(true)
                val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
                val storedGuestDataModel = SharedPreferenceUtils.getStoredGuestData(applicationContext)
                val userData = SharedPreferenceUtils.getUserProfile(applicationContext)
                val city = findSelectedDepartmentCity()
                // Stored as latitude then longitude; updateSession reads them back in this order
                // to build "lat,lon".
                val geoCoordinates = listOf<Double>(
                    geoCoordinatesAddress.latitude.toDouble(),
                    geoCoordinatesAddress.longitude.toDouble()
                )

                // Any missing piece ends the add as isSuccessAdd false, without a Crashlytics
                // record.
                if (tokens != null && storedGuestDataModel != null && city != null) {
                    // The name joins the profile's first and last name with one space. For
                    // example, "Ana" with no last name gives "Ana "; no profile gives " ".
                    val addressRequest = AddressRequest(
                        fullName = "${userData?.firstName.orEmpty()} ${userData?.lastName.orEmpty()}",
                        address = geoCoordinatesAddress.address,
                        country = applicationContext.getString(R.string.val_deliverymethods_country),
                        city = city.cityName,
                        complement = complement.getValue().orEmpty(),
                        geoCoordinates = geoCoordinates,
                        postalCode = city.postalCode,
                        neighborhood = city.code,
                        addressName = applicationContext.getString(R.string.val_deliverymethods_address_type)
                    )
                    // For guests and signed-in users alike, the email field carries
                    // storedGuestDataModel.userId.
                    val createGuestAddressRequest = CreateAddressRequest(
                        email = storedGuestDataModel.userId,
                        address = addressRequest
                    )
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
                    isLoading.setValue(false)
                    isSuccessAdd.setValue(false)
                }
            } else {
                isNoConnection.setValue(true)
            }
        } else if (typeAddEdit == editAddressKey) {
            // Unlike the add branch, this one does not set isLoading itself; getCoordinatesAddress
            // has already set it on the way here.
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
                    // The id comes from selectedAddress with !!, so an edit with no selected
                    // address throws NullPointerException; email is sent empty.
                    val addressRequest = UpdateAddressData(
                        id = selectedAddress.getValue()!!.addressName,
                        fullName = "${userData?.firstName.orEmpty()} ${userData?.lastName.orEmpty()}",
                        email = "",
                        address = geoCoordinatesAddress.address,
                        country = applicationContext.getString(R.string.val_deliverymethods_country),
                        city = city.cityName,
                        complement = complement.getValue().orEmpty(),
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
                    // Logged as a token problem even when the guest data or the city was what was
                    // missing. isSuccessUpdate false then fails awaitUpdated.
                    CoroutineResultHelper.recordError(
                        getErrorMessage(
                            parentService = "getTokens",
                            message = "Error getting tokens for updateguestAddress/updateAddress"
                        ),
                        Firebase.crashlytics
                    )
                    isLoading.setValue(false)
                    isSuccessUpdate.setValue(false)
                }
            } else {
                isNoConnection.setValue(true)
            }
        }
    }

    /**
     * Makes the address the delivery address: loads or creates the stored DeliveryMethodsModel and
     * clears its store. It sets type "DO", copies the coverage check from coverageDisabled and
     * saves the model. It then refreshes the order form, the control unit and the product cache.
     */
    fun persistAddress(address: Address) {
        var deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
        if (deliveryModel == null) {
            deliveryModel = DeliveryMethodsModel(
                store = null,
                address = address,
                type = "DO",
                validateCoverage = !coverageDisabled.getValue()!!
            )
        } else {
            deliveryModel.store = null
            deliveryModel.address = address
            deliveryModel.type = "DO"
            deliveryModel.validateCoverage = !coverageDisabled.getValue()!!
        }

        val city: String? = deliveryModel.address?.city
        val state: String? = deliveryModel.address?.state

        // Sets the Analytics user properties only when the address has a city; state is passed
        // even when null.
        if (city != null) {
            FirebaseAnalytics.getInstance(applicationContext).setUserProperty("city", city)
            FirebaseAnalytics.getInstance(applicationContext).setUserProperty("state", state)
        }

        // Must be saved before updateSession, which reads the address back through
        // getDeliveryMethods.
        SharedPreferenceUtils.saveDeliveryMethods(deliveryModel, applicationContext)
        updateLocalOrderFormShippingDataUseCase.execute(
            applicationContext,
            deliveryModel
        )
        controlUnitRepository.refresh(applicationContext)
        productDetailCache.clear()
        // Raised last, once every store and cache is updated; awaitSaved and awaitUpdated resolve
        // true here.
        isAddressSaved.setValue(true)
    }

    /**
     * Logs under the given service name, then sets isError true before isSuccessAdd false, so
     * awaitSaved already resolves on the first of them.
     */
    fun handleAddError(errors: List<ServiceError>, parentService: String) {
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = parentService,
                errors = errors
            ),
            Firebase.crashlytics
        )
        isError.setValue(true)
        isLoading.setValue(false)
        isSuccessAdd.setValue(false)
    }

    /**
     * Same as handleAddError, but ends with isSuccessUpdate false, which awaitUpdated also reads
     * as failure.
     */
    fun handleUpdateError(errors: List<ServiceError>, parentService: String) {
        CoroutineResultHelper.recordError(
            getErrorMessage(
                parentService = parentService,
                errors = errors
            ),
            Firebase.crashlytics
        )
        isError.setValue(true)
        isLoading.setValue(false)
        isSuccessUpdate.setValue(false)
    }

    /**
     * Sends the stored address's neighborhood and coordinates to UpdateSessionTokensUseCase. For
     * example, coordinates [4.6, -74.08] become "4.6,-74.08". The answer comes back to
     * onTokensUpdated or onSessionTokensError.
     */
    fun updateSession() {
        if (NetworkChecker.isConnected(applicationContext)) {
            isLoading.setValue(true)

            var coordinates = Coordinates("")
            val deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
            Log.d("message::", deliveryModel?.address.toString())
            if (deliveryModel?.address != null) {
                val address = deliveryModel.address!!
                val geoCoordinates: List<Double> =
                    address.coordinates ?: emptyList()
                // Only a list of exactly two numbers is used; otherwise the request carries
                // Coordinates("").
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

                // The use case runs in a coroutine on Main, so its callbacks can set LiveData
                // directly.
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
                // With no stored address the session is not updated: guests get isSuccessAdd
                // false, others isAddressError false.
                isLoading.setValue(false)
                if (SharedPreferenceUtils.isGuestUser(
                        applicationContext
                    )
                ) {
                    isSuccessAdd.setValue(false)
                } else {
                    isAddressError.setValue(false)
                }
            }

        } else {
            isNoConnection.setValue(true)
        }
    }

    /**
     * Branches after an address has been saved. A guest's first returned address becomes the
     * delivery address at once. With coverage disabled the flow ends as success. Otherwise the
     * address list is matched through onAddressesLoaded.
     */
    fun handleAddressList(response: List<Address>) {
        // save address directly
        if (SharedPreferenceUtils.isGuestUser(
                applicationContext
            ) && response.isNotEmpty()
        ) {
            persistAddress(response[0])
            updateSession()
        } else {
            if (coverageDisabled.getValue() == true) {
                isLoading.setValue(false)
                isSuccessAdd.setValue(true)
            } else {
                if (NetworkChecker.isConnected(applicationContext)) {
                    val tokens = SharedPreferenceUtils.getAppTokens(applicationContext, 1)
                    val storedGuestDataModel =
                        SharedPreferenceUtils.getStoredGuestData(applicationContext)

                    if (tokens != null && storedGuestDataModel != null) {
                        if ((SharedPreferenceUtils.isGuestUser(applicationContext))) {
                            val deliveryModel = SharedPreferenceUtils.getDeliveryMethods(applicationContext)
                            val addresses = mutableListOf<Address>()
                            deliveryModel?.address?.let { addresses.add(it) }
                            // A guest has no server list here, so the stored delivery address
                            // alone is run through the same default-address matching.
                            val addressesModel = AddressesModel(addresses, 2)
                            onAddressesLoaded(
                                addressesModel
                            )
                        } else {
                            // A signed-in user's addresses are reloaded; results return to
                            // onAddressesLoaded or onAddressError.
                            getAddressesUseCase.execute(this)
                        }
                    } else {
                        // Missing tokens or guest data end loading with isAddressError false.
                        isLoading.setValue(false)
                        isAddressError.setValue(false)
                    }
                } else {
                    isNoConnection.setValue(true)
                }
            }
        }
    }

    /**
     * Uses postValue, so it may be called from any thread and the null lands later on the main
     * thread.
     */
    fun clearErrorState() {
        isAddressError.postValue(null)
    }

    /**
     * Clears loginCache, then persists the picked address and updates the session. For a signed-in
     * user persistAddress runs a second time unless coverage is disabled and shouldRetry is false.
     * Each run repeats the storing and cache clearing and raises isAddressSaved again.
     */
    fun onAddressSelected(response: Address) {
        loginCache.clear()

        val isLoggedGuestUser = applicationContext.getSharedPreferences(
            "data",
            Context.MODE_PRIVATE
        ).getBoolean("loggedGuestUser", false)

        if (isLoggedGuestUser) {
            persistAddress(response)
            updateSession()
        } else {
            persistAddress(response)
            updateSession()
            if (coverageDisabled.getValue() == true) {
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
        // Resets the coverage verdict so an earlier save's result is not reused.
        coverage = null
        getListCity()
        // The stored address's state is taken as the picked department name, which
        // findSelectedDepartmentCity needs; a blank state is skipped.
        SharedPreferenceUtils.getDeliveryMethods(applicationContext)?.address?.state?.takeIf { it.isNotBlank() }?.let {
            selectedCity.setValue(CustomAdapterModel(it, it))
        }
    }

    /** The city picked (the form's list gives its code). */
    fun setSelectedDepartment(cityCode: String?) {
        // Searches the cities of every department. An unknown code or an unloaded list clears the
        // pick to null.
        val city = cityList.getValue()?.flatMap { it.cities }?.firstOrNull { it.code == cityCode }
        selectedDepartment.setValue(if (city == null) null else CustomAdapterModel(city.code, city.cityName))
    }

    /** The department picked: its cities can then be picked, and a city picked before is dropped. */
    fun setSelectedCity(department: Any?) {
        // Takes a Department's name or any value's toString; null returns with nothing changed.
        // The picked city is cleared because it belonged to the previous department.
        val name = (department as? Department)?.name ?: department?.toString() ?: return
        selectedCity.setValue(CustomAdapterModel(name, name))
        selectedDepartment.setValue(null)
    }

    /**
     * Decides coverage from the lookup's status: 200 (answered with coordinates) covers; any other
     * status, or 0 when no answer came in time, covers only while coverage is not checked.
     */
    fun evaluateCoverage(status: Int) {
        // For example, 200 gives true. 404 gives false while coverage is checked and true when
        // coverageDisabled is true; 0 behaves like 404.
        coverage = status == 200 || coverageDisabled.getValue() == true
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
        // A blank street is refused before any request, and so are an unresolved City or missing
        // tokens.
        if (city == null || tokens == null || complement.getValue().isNullOrBlank()) {
            isAddressError.setValue(true)
            return false
        }
        // The 20-second limit covers both the coverage lookup and the save. On expiry the inner
        // suspension is cancelled, which removes awaitSaved's observers.
        return kotlinx.coroutines.withTimeout(COVERAGE_TIMEOUT_MS) {
            // With coverage disabled the lookup is skipped as if it returned 200. This lookup
            // encodes the city's name, while getCoordinatesAddress encodes the picked city's code.
            val status = if (coverageDisabled.getValue() == true) 200 else kotlinx.coroutines.suspendCancellableCoroutine<Int> { answer ->
                val encode = { value: String -> Base64.encodeToString(value.toByteArray(AppEncodings.DEFAULT_CHARSET), Base64.DEFAULT) }
                profileRepository.getGeoCoordinatesAddress(
                    Environment.PROD,
                    GeoCoordinatesRequest(encode(city.cityName), encode(complement.getValue().orEmpty()), encode("acme")),
                    tokens.iaccessToken,
                    tokens.accessToken,
                    { if (answer.isActive) answer.resume(200) {} },
                    { errors -> if (answer.isActive) answer.resume(errors.firstOrNull()?.code?.toIntOrNull() ?: 404) {} }
                )
            }
            evaluateCoverage(status)
            if (coverage != true) {
                isAddressError.setValue(true)
                return@withTimeout false
            }
            isAddressError.setValue(null)
            // With coverage checked this geocodes again inside getCoordinatesAddress before
            // saveAddress runs the add branch.
            awaitSaved { getCoordinatesAddress(addAddressKey, coverageDisabled.getValue() != true) }
        }
    }

    /** Runs [save] and waits for its outcome: the address saved as the delivery address, or a failure. */
    private suspend fun awaitSaved(save: () -> Unit): Boolean = kotlinx.coroutines.suspendCancellableCoroutine { answer ->
        var armed = false
        // Each LiveData is kept with its observer so finish and cancellation can remove exactly
        // these registrations.
        val observers = mutableListOf<Pair<androidx.lifecycle.LiveData<*>, androidx.lifecycle.Observer<Any?>>>()
        fun finish(result: Boolean) {
            // observeForever hands over the current value at once, so leftover flags from an
            // earlier attempt (such as isError true) arrive while armed is false and are ignored.
            if (!armed || !answer.isActive) return
            observers.forEach { (data, observer) -> (data as androidx.lifecycle.LiveData<Any?>).removeObserver(observer) }
            answer.resume(result) {}
        }
        fun watch(data: androidx.lifecycle.LiveData<*>, outcome: (Any?) -> Boolean?) {
            // A lambda returns null for values that give no verdict, and the observer keeps
            // waiting.
            val observer = androidx.lifecycle.Observer<Any?> { value -> outcome(value)?.let { finish(it) } }
            @Suppress("UNCHECKED_CAST")
            (data as androidx.lifecycle.LiveData<Any?>).observeForever(observer)
            observers += data to observer
        }
        watch(isAddressSaved) { if (it == true) true else null }
        watch(isError) { if (it == true) false else null }
        watch(isSuccessAdd) { if (it == false) false else null }
        // isAddressError false counts as failure only while isAddressSaved is not true.
        watch(isAddressError) { if (it == false && isAddressSaved.getValue() != true) false else null }
        watch(isNoConnection) { if (it == true) false else null }
        // Armed only after every observer is registered, so only values set from now on can
        // finish.
        armed = true
        // Timeout or cancellation removes the observers too; observeForever registrations are
        // never removed on their own.
        answer.invokeOnCancellation { observers.forEach { (data, observer) -> (data as androidx.lifecycle.LiveData<Any?>).removeObserver(observer) } }
        // The save starts last, so a signal it sets synchronously, such as isNoConnection, is not
        // missed.
        save()
    }

    /**
     * 20 seconds, shared by validateCoverage and deliverable.
     */
    companion object {
        /** How long the save button waits for the coverage lookup and the save. */
        const val COVERAGE_TIMEOUT_MS = 20_000L
    }

    // delivery: the members the edit-address screen calls.

    /** The address edited (the screen's argument) and whether it is the chosen one. */
    val delivery = MutableLiveData<AddressModel>()
    var isNewAddress: Boolean = false

    /** The menu was opened from the checkout. */
    val isCheckoutFlow = MutableLiveData(false)

    /** The form: the department's and the city's names, and the street typed. */
    val department = MutableLiveData<String>()
    val city = MutableLiveData<String>()
    val address = MutableLiveData<String>()

    /** The departments, and the chosen department's cities, as the form's lists show them. */
    val locations = MutableLiveData<List<Suggestion>>()
    val cities = MutableLiveData<List<Suggestion>>()

    /** The form changed (a department or a city picked); the screen checks its save button. */
    val formChanged = MutableLiveData<Boolean>()

    /** The changed address was saved; the screen goes back. */
    val addressUpdated = MutableLiveData<Boolean>()

    /** Events that close the form (none of this view model's steps raises them). */
    val dismissEvent = MutableLiveData<Boolean>()
    val cancelEvent = MutableLiveData<Boolean>()

    /**
     * The form is filled from delivery at most once per view model; later cityList changes only
     * refresh locations.
     */
    private var prefilled = false

    /**
     * Kept as one instance so onCleared can remove the same observer it registered.
     */
    private val editFormFiller = androidx.lifecycle.Observer<Any?> { fillEditForm() }

    /**
     * Must stay below the declarations of delivery and editFormFiller, since Kotlin runs
     * initializers in textual order. cityList was created with a value, so fillEditForm runs once
     * right away and returns on its null.
     */
    init {
        cityList.observeForever(editFormFiller)
        delivery.observeForever(editFormFiller)
    }

    /**
     * Removes the forever-observers, which no lifecycle would remove, and cancels the shared job
     * before the base cleanup.
     */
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
        // Either input can arrive first; nothing happens until the departments are loaded.
        val departments = cityList.getValue() ?: return
        val model = delivery.getValue()
        if (model != null && !prefilled) {
            prefilled = true
            // Sets selectedAddress so the edit save has an id and onAddressesLoaded can match by
            // addressName.
            selectedAddress.setValue(model)
            // Names match ignoring case, so a state "norte" finds the department "Norte"; with no
            // match the department and city stay unpicked.
            val found = departments.firstOrNull { it.name.equals(model.state, true) }
            if (found != null) {
                // The department is picked before the city because selectDepartment clears any
                // city picked earlier.
                selectDepartment(found.id)
                found.cities.firstOrNull { it.cityName.equals(model.city, true) }?.let { selectCity(it.code) }
            }
            // The street is preferred, then the complement, then an empty string.
            address.setValue(model.street ?: model.complement.orEmpty())
            // Shown again now that the city is chosen.
            cities.setValue(cities.getValue())
        }
        // Refreshed on every cityList change, not only at the first fill.
        locations.setValue(departments.map { Suggestion(it.id, it.name) })
    }

    /** The department list asked again (its button). */
    fun loadDepartments() {
        // With the list already loaded, re-setting locations notifies observers again so the list
        // is shown without a request.
        if (cityList.getValue() == null) getListCity() else locations.setValue(locations.getValue())
    }

    /** A department picked (by its id): its cities become the second list, a city picked before is dropped. */
    fun selectDepartment(departmentId: String) {
        // An unknown id or an unloaded list leaves the form unchanged.
        val found = cityList.getValue()?.firstOrNull { it.id == departmentId } ?: return
        // Stores the department name for findSelectedDepartmentCity and clears the previously
        // picked city.
        setSelectedCity(found)
        department.setValue(found.name)
        city.setValue(null)
        cities.setValue(found.cities.map { Suggestion(it.code, it.cityName) })
        formChanged.setValue(true)
    }

    /** A city picked (by its code). */
    fun selectCity(cityCode: String) {
        // An unknown code clears the pick, so the shown city becomes null.
        setSelectedDepartment(cityCode)
        city.setValue(selectedDepartment.getValue()?.name)
        formChanged.setValue(true)
    }

    /**
     * The save button: an empty street, department or city is refused on the form; otherwise the
     * street's coverage and coordinates are asked (getGeoCoordinatesAddress) and the changed
     * address is saved (saveAddress: updateAddress, or updateGuestAddress for a guest). A place
     * without coverage is refused on the form.
     */
    fun deliverable() {
        // The trimmed street must be non-empty, and the department and city must still resolve
        // through findSelectedDepartmentCity.
        val street = address.getValue().orEmpty().trim()
        if (street.isEmpty() || department.getValue().isNullOrBlank() || findSelectedDepartmentCity() == null) {
            isAddressError.setValue(true)
            return
        }
        // The street becomes complement, which getCoordinatesAddress encodes and onAddressesLoaded
        // compares.
        complement.setValue(street)
        // Cleared so an old false cannot count as success when awaitUpdated starts watching.
        isAddressError.setValue(null)
        launch {
            val saved = try {
                // An edit always geocodes (true), unlike the add flow, which may skip the lookup.
                kotlinx.coroutines.withTimeout(COVERAGE_TIMEOUT_MS) { awaitUpdated { getCoordinatesAddress(editAddressKey, true) } }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                false
            }
            if (saved) addressUpdated.setValue(true) else isAddressError.setValue(true)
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
                // Success is checked first. isAddressError false comes from onAddressesLoaded when
                // the reloaded default does not match the edited address.
                isAddressSaved.getValue() == true || isAddressError.getValue() == false -> finish(true)
                isError.getValue() == true || isSuccessUpdate.getValue() == false || isNoConnection.getValue() == true -> finish(false)
            }
        }
        // Old verdicts are cleared before watching; isAddressError was cleared by deliverable and
        // isNoConnection is not reset here.
        isAddressSaved.setValue(null)
        isError.setValue(null)
        isSuccessUpdate.setValue(null)
        @Suppress("UNCHECKED_CAST")
        watched.forEach { (it as androidx.lifecycle.LiveData<Any?>).observeForever(observer) }
        // Registration has already delivered the current values while unarmed; only later changes
        // can finish.
        armed = true
        save()
    }
}
