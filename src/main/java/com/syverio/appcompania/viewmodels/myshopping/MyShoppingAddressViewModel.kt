/*
 * Saves the stored delivery method's address to the backend and then refreshes the session tokens
 * for it, reporting progress through LiveData. saveAddress reads the method from shared
 * preferences. It sends a home address as an update, on a guest or registered path, or a pickup
 * store as a new customer address, and routes the reply to handleAddressResponse or handleErrors.
 * A reply with an id or name leads to updateSession, which builds an UpdateSessionRequest and
 * hands it to the use case with this object as callback. saveSessionTokens or onSessionUpdateError
 * then ends the flow.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.profile.addCustomerAddress
import repository.security.SecurityRepository
import unnamed.CrashlyticsReporter
import unnamed.Database
import unnamed.DatabaseDriverFactory
import unnamed.Address as DeliveryAddress
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.ErrorReporterImpl
import unnamed.GeoCoordinatesParam
import unnamed.NewAddressData
import unnamed.NewAddressParams
import unnamed.RegionParam
import unnamed.Screen
import unnamed.ServiceError
import unnamed.SessionContextData as SessionData
import unnamed.SessionTokens
import unnamed.SetHasCoverageForBuyAndPickupUseCase
import unnamed.SharedPreferenceUtils
import unnamed.UpdateAddressData
import unnamed.UpdateAddressParams
import unnamed.UpdateSessionRequest
import unnamed.UpdateSessionTokensUseCase
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel

/**
 * As a CoroutineScope on the main dispatcher it launches its repository and session calls; as an
 * ErrorReporter it delegates to screenState; as the SessionCallback it receives the session update
 * outcome.
 */
class MyShoppingAddressViewModel(
    private val app: Application,
    private val setHasCoverageForBuyAndPickupUseCase: SetHasCoverageForBuyAndPickupUseCase,
    private val updateSessionTokensUseCase: UpdateSessionTokensUseCase
) : AndroidViewModel(app), CoroutineScope, ErrorReporter, UpdateSessionTokensUseCase.SessionCallback {

    /**
     * setScreen and formatErrors both go to this one instance, so a screen set earlier is part of
     * the state used when errors are formatted.
     */
    private val screenState = ErrorReporterImpl()
    /**
     * Parent job of coroutineContext; each coroutine started by launch here is its child.
     */
    private val coroutineContextHolder: CompletableJob = Job()

    private val resultEvent = MutableLiveData<Boolean>()
    val successEvent = MutableLiveData<Boolean>()
    /**
     * Set to true on any failure; clearErrorEvent resets it to null, which observers must read as
     * no error.
     */
    val errorEvent = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>(false)
    /**
     * Holds the home address while its update is in flight; only the "DO" path sets it, and a
     * reply or error clears it.
     */
    var pendingAddress: DeliveryAddress? = null

    /**
     * Every address call in saveAddress goes through this property, so assigning another instance
     * changes which repository is used.
     */
    var profileRepository = ProfileRepository()

    init {
        MutableLiveData<Any>()
        val databaseDriverFactory = DatabaseDriverFactory(app)
        Database(databaseDriverFactory)
        FirebasePerformance.getInstance()
        SecurityRepository()
    }

    /**
     * The error list is not inspected: any failure ends loading, raises errorEvent and drops
     * pendingAddress.
     */
    fun handleErrors(errors: List<ServiceError>) {
        loadingState.setValue(false)
        errorEvent.setValue(true)
        pendingAddress = null
    }

    fun saveAddress() {
        Log.v("Status:", "Trayendo las geoCoordenadas OJO en MyShoppingAddressViewModel")

        val deliverMethod = SharedPreferenceUtils.getDeliveryMethod(app)
        // If no method is stored, both chains are null and this returns with an error; otherwise
        // at least one chain reached a value, so deliverMethod is non-null and the !! below cannot
        // throw.
        if (deliverMethod?.address?.neighborhood == null && deliverMethod?.store?.complement == null) {
            errorEvent.setValue(true)
            return
        }

        // The flag is set on the loaded object just before the check, so the coverage branch is
        // the one taken.
        deliverMethod!!.validateCoverage = true
        if(deliverMethod.validateCoverage){
            loadingState.setValue(true)

            // Home delivery address
            if (deliverMethod.type == "DO") {
                pendingAddress = deliverMethod.address
                val envType = Environment.PROD
                val tokens = SharedPreferenceUtils.getAppTokens(app, 1)
                val customer =
                    SharedPreferenceUtils.getUserProfile(app)
                val userProfile =
                    SharedPreferenceUtils.getUserProfile(app)
                // Tokens, a stored profile and the address are all required; a missing one ends
                // with errorEvent and loading off.
                if (tokens != null && customer != null && pendingAddress != null) {
                    val coordsAndPostalCode = pendingAddress?.geoCoordinates ?: emptyList()
                    // Coordinates go out only as an exact pair: [4.6, -74.1] is sent, while a list
                    // of one or three values becomes empty.
                    val geoCoordinatesList: List<Double> = if (coordsAndPostalCode.size == 2) {
                        pendingAddress?.geoCoordinates ?: emptyList()
                    } else {
                        emptyList()
                    }
                    val receiverName = userProfile?.name.orEmpty()
                    // Null address fields become empty strings; the address type comes from a
                    // string resource, not from the stored address.
                    val requestAddress = UpdateAddressData(
                        pendingAddress?.addressId ?: "",
                        receiverName,
                        pendingAddress?.country ?: "",
                        pendingAddress?.state ?: "",
                        pendingAddress?.city ?: "",
                        pendingAddress?.number ?: "",
                        pendingAddress?.neighborhood ?: "",
                        geoCoordinatesList,
                        pendingAddress?.street ?: "",
                        pendingAddress?.complement ?: "",
                        app.getString(R.string.val_deliverymethods_address_type)
                    )
                    val params = UpdateAddressParams(customer.id, requestAddress)
                    // The guest reply nests the list under address.addresses, the registered one
                    // has addresses directly; both take the first address, or an empty
                    // DeliveryAddress when none comes back.
                    if (SharedPreferenceUtils.isGuestUser(app)
                    ) {

                        profileRepository.updateGuestAddress(
                            envType,
                            params.request,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "exito",
                            { success -> handleAddressResponse(success?.address?.addresses?.firstOrNull() ?: DeliveryAddress()) },
                            { errors -> handleErrors(errors.orEmpty().filterNotNull()) }
                        )
                    } else {
                        profileRepository.updateAddress(
                            envType,
                            params.request,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "exito",
                            { success -> handleAddressResponse(success?.addresses?.firstOrNull() ?: DeliveryAddress()) },
                            { errors -> handleErrors(errors.orEmpty().filterNotNull()) }
                        )
                    }
                }else{
                    loadingState.setValue(false)
                    errorEvent.setValue(true)
                }
            // Buy-and-pickup store
            }else if (deliverMethod.type == "PE") {
                // Unlike the home path, the store's fields, coordinates and postal code included,
                // are sent as stored, with no filtering.
                val deliveryMethodAddress = deliverMethod.store
                val tokens = SharedPreferenceUtils.getAppTokens(app, 1)
                val customer =
                    SharedPreferenceUtils.getUserProfile(app)
                if (tokens != null && customer != null && deliveryMethodAddress != null) {
                    val requestAddress = NewAddressData(
                        deliveryMethodAddress.receiverName,
                        deliveryMethodAddress.complement,
                        deliveryMethodAddress.neighborhood,
                        deliveryMethodAddress.country,
                        deliveryMethodAddress.state,
                        deliveryMethodAddress.number,
                        deliveryMethodAddress.street,
                        deliveryMethodAddress.geoCoordinates,
                        deliveryMethodAddress.postalCode,
                        deliveryMethodAddress.city,
                        deliveryMethodAddress.addressType
                    )
                    val params = NewAddressParams(customer.id, requestAddress)
                    // Called inside launch on this scope, that is Dispatchers.Main plus
                    // coroutineContextHolder.
                    launch {
                        profileRepository.addCustomerAddress(
                            params,
                            tokens.iaccessToken,
                            tokens.accessToken,
                            "exito",
                            { addressCreationResponse -> handleAddressResponse(addressCreationResponse) },
                            { errors -> handleErrors(errors) }
                        )
                    }
                }else{
                    loadingState.setValue(false)
                    errorEvent.setValue(true)
                }
            }else{
                // Any type other than the two handled above ends as an error.
                loadingState.setValue(false)
                errorEvent.setValue(true)
            }

        }else{
            deliverMethod.validateCoverage = true
            SharedPreferenceUtils.saveDeliveryMethod(deliverMethod,app)
            successEvent.setValue(true)
        }


    }

    /**
     * Success needs a non-empty addressId or, failing that, a non-empty addressName; otherwise
     * errorEvent is raised. Loading is lowered right after updateSession returns, which only
     * launches the session call, so the indicator is off while that call is pending.
     */
    fun handleAddressResponse(addressCreationResponse: DeliveryAddress) {
        pendingAddress = null
        if (!addressCreationResponse.addressId.isNullOrEmpty()) {
            updateSession()
        } else if (!addressCreationResponse.addressName.isNullOrEmpty()) {
            updateSession()
        } else {
            errorEvent.setValue(true)
        }
        loadingState.setValue(false)

    }

    /**
     * Records the coverage flag, stores the tokens as JSON under "session_tokens" in the private
     * "data" preferences, then signals success.
     */
    override fun saveSessionTokens(tokens: SessionTokens, flag: Boolean?, hasCoverage: Boolean){
        setHasCoverageForBuyAndPickupUseCase.execute(app, hasCoverage)
        val json = Gson().toJson(tokens)
        val sharedPreferences = app.getSharedPreferences("data", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("session_tokens", json).apply()
        successEvent.setValue(true)
        loadingState.setValue(false)
    }

    /**
     * Reads the delivery method from preferences again rather than from the address reply, so the
     * session reflects the stored method.
     */
    fun updateSession(){
            val deliverMethod = SharedPreferenceUtils.getDeliveryMethod(app)
      if(deliverMethod != null){
          val sessionTokens = SharedPreferenceUtils.getSessionTokens(app)
          val type = deliverMethod.type
          // Stays as an empty string unless a two-value coordinate list is found below.
          var geoCoordinates = GeoCoordinatesParam("")
          val requestUpdateSession = when (type) {
              "DO" -> {
                  // A "DO" method must carry an address here, or the !! throws.
                  val address = deliverMethod.address!!
                  val geoCoordinatesList = if (address.geoCoordinates?.size == 2) {
                      address.geoCoordinates!!
                  } else {
                      emptyList()
                  }
                  if(geoCoordinatesList.size == 2) {
                      // Joins the pair as text with a comma: [4.6, -74.1] becomes "4.6,-74.1".
                      geoCoordinates = GeoCoordinatesParam(
                          "${geoCoordinatesList[0]},${geoCoordinatesList[1]}"
                      )
                  }
                      // Home delivery uses the address's city as the region, or an empty string.
                      val context = RegionParam(
                          address.city ?: ""
                      )
                      val iccommerceToken = SessionData(
                          context, geoCoordinates
                      )
                      UpdateSessionRequest(
                          sessionTokens?.token ?: "",
                          iccommerceToken
                      )

              }
              "PE" -> {
                  // A "PE" method must carry a store here, or the !! throws.
                  val address = deliverMethod.store!!
                  val geoCoordinateList = address.geoCoordinates ?: emptyList()
                  if(geoCoordinateList.size == 2) {
                      geoCoordinates = GeoCoordinatesParam(
                          "${geoCoordinateList[0]},${geoCoordinateList[1]}"
                      )
                  }
                  // The store path uses the country as the region instead of the city.
                  val context = RegionParam(
                      address.country ?:""
                  )
                  val iccommerceToken = SessionData(
                      context, geoCoordinates
                  )
                  UpdateSessionRequest(
                      sessionTokens?.token ?: "",
                      iccommerceToken
                  )

              }
              else -> null
          }
          launch {
              // The request is null only for an unknown type; that case is reported to Crashlytics
              // under the custom error shown and raises no errorEvent.
              if (requestUpdateSession != null) {
                  // Passing this as the callback makes the result arrive at saveSessionTokens or
                  // onSessionUpdateError.
                  updateSessionTokensUseCase.execute(requestUpdateSession, this@MyShoppingAddressViewModel)
              } else {
                  CrashlyticsReporter.report(
                      formatErrors(customError = "GEOCOORDINATES_NULL"),
                      Firebase.crashlytics
                  )
              }
          }
      }else{
          // No stored delivery method means no session can be built, so the flow ends as an error.
          errorEvent.setValue(true)
          loadingState.setValue(false)
      }
            }

    override fun setScreen(screen: Screen) {
        screenState.setScreen(screen)
    }

    /**
     * The service errors are formatted under a fixed tag and recorded in Crashlytics as a
     * Throwable before the screen is told.
     */
    override fun onSessionUpdateError(errors: List<ServiceError>, flag: Boolean?) {
        val s = this.formatErrors("SECURITY_REPOSITORY_UPDATESESSIONTOKENS", errors)
        Firebase.crashlytics.recordException(Throwable(s))
        errorEvent.setValue(true)
        loadingState.setValue(false)
    }


    /**
     * Main keeps LiveData updates made with setValue inside coroutines on the main thread; the
     * added job ties them to coroutineContextHolder.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineContextHolder

    override fun formatErrors(
        tag: String?,
        errors: List<ServiceError>,
        message: String?,
        customError: String?,
        screen: Screen?
    ): String {
        return screenState.formatErrors(
            tag,
            errors,
            message,
            customError,
            screen
        )
    }

    /**
     * postValue lets this be called from any thread; the null arrives later on the main thread.
     */
    fun clearErrorEvent() {
        errorEvent.postValue(null)
    }

    // The header's address data, which the shopping screens watch and getChangeAddressData fills.
    val changeAddressData = MutableLiveData<DeliveryMethodsModel?>()
    /**
     * Carries only the method's type, or an empty string when nothing is stored.
     */
    val changeAddressFlowData = MutableLiveData<String>()

    /** The stored delivery method, for the header's address. */
    fun getChangeAddressData() {
        // Both values are sent with postValue, so observers see them asynchronously on the main
        // thread.
        val deliveryMethod = SharedPreferenceUtils.getDeliveryMethod(app)
        changeAddressData.postValue(deliveryMethod)
        changeAddressFlowData.postValue(deliveryMethod?.type ?: "")
    }

    /** A pending address change is shown in the header: its data is loaded again. */
    fun showAddressChange() = getChangeAddressData()
}
