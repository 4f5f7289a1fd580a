/*
 * Keeps the delivery method for an order-receiving screen in step with the user's saved addresses.
 * GetAddressesUseCase reports back through onAddressesLoaded or showErrors. On success, the saved
 * address and store data are cleared and the new address list is saved. Unless this is the first
 * delivery fetch, the saved delivery method is rebuilt from either the response's shipping data or
 * the default address, and then pushed to the local order form. The LiveData flags that the screen
 * observes are set last. Coroutines run on the main dispatcher under job, which cancelScope
 * cancels.
 */
package com.syverio.appcompania.viewmodels.deliverymethods

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import repository.profile.ProfileRepository
import unnamed.Address
import unnamed.AddressesResponse
import unnamed.BaseViewModel
import unnamed.CoroutineResultHelper
import unnamed.ErrorReporter
import unnamed.GetAddressesUseCase
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UpdateLocalOrderFormShippingDataUseCase

class DeliveryOrdersRecieveOrderViewModel(
    app: Application,
    val updateLocalOrderFormShippingDataUseCase: UpdateLocalOrderFormShippingDataUseCase,
    val getAddressesUseCase: GetAddressesUseCase
) : BaseViewModel(app),  CoroutineScope, GetAddressesUseCase.Callback, ErrorReporter {

    /**
     * Read on each access and built from job, so cancelling this context cancels job and every
     * coroutine launched in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val screenDelegate = ScreenManager()
    var application: Application = app;
    private val addressesLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var validateCoverage: MutableLiveData<Boolean> = MutableLiveData(false)
    val job: CompletableJob = Job()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val dialogVisible: MutableLiveData<Boolean> = MutableLiveData()
    val storeSelected: MutableLiveData<Boolean> = MutableLiveData()
    val pickupVisible: MutableLiveData<Boolean> = MutableLiveData()
    val addressSelected: MutableLiveData<Boolean> = MutableLiveData()
    val buttonEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val errorVisible: MutableLiveData<Boolean> = MutableLiveData()
    var storeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    var ignoreNextLoad: Boolean = false

    init {
        val repository = ProfileRepository()
    }

    /**
     * Only checks whether the delivery model saved in preferences holds a store; the type field is
     * not looked at.
     */
    fun hasStore(): Boolean {
        val model = SharedPreferenceUtils.getDeliveryMethodsModel(application)
        return model?.store != null
    }

    override fun setScreen(screen: Screen) {
        screenDelegate.setScreen(screen)
    }

    override fun fetchAddress(
        service: String?,
        serviceCode: List<ServiceError>,
        orderlyValue: String?,
        statusCode: String?,
        screen: Screen?
    ): String {
        return screenDelegate.fetchAddress(service, serviceCode, orderlyValue, statusCode, screen)
    }

    /**
     * Builds a report for the "getAddress" service from the errors and sends it to Crashlytics,
     * then shows the error state and stops the loading indicator.
     */
    override fun showErrors(errors: List<ServiceError>) {
        CoroutineResultHelper.report(
            fetchAddress("getAddress", errors),
            Firebase.crashlytics
        )
        errorVisible.value = true
        loading.value = false
    }


    override fun onAddressesLoaded(addressesModel: AddressesResponse) {
        // dependencyCode and idCity are read before clearStoreData runs below, so the new pickup
        // store can carry over the values saved earlier.
        val dependencyCode =
            SharedPreferenceUtils.getDeliveryMethodsModel(application)?.store?.dependencyCode
        val idCity = SharedPreferenceUtils.getDeliveryMethodsModel(application)?.store?.idCity

        // The flag defaults to true when the key is absent, and no code here writes it. While it
        // reads true, both rebuild blocks are skipped and only the address list is refreshed.
        val isFirstGetDelivery =
            SharedPreferenceUtils.getPreferences(application)
                .getBoolean("isFirstGetDelivery", true)

        SharedPreferenceUtils.clearAddressData(application)
        SharedPreferenceUtils.clearStoreData(application)

        // An absent address list is saved as an empty list, so the saved data never keeps the
        // addresses of an older load.
        SharedPreferenceUtils.saveAddresses(addressesModel.addresses?.addresses ?: emptyList(), application)

        if (!isFirstGetDelivery) {
            // Shipping data in the response takes precedence: the delivery method becomes a pickup
            // at that store, with type "PE" and no address.
            addressesModel.shippingData?.let {
                val userProfile = SharedPreferenceUtils.getUserProfile(application)
                val location = it.coordinates
                // A missing profile or name is left out, leaving an empty name at worst.
                val finalName = userProfile?.name.orEmpty()
                val store = AddressChooseBuyAndPickUpLocal(
                    finalName,
                    it.name,
                    it.neighborhood,
                    it.street,
                    it.zipCode,
                    it.department,
                    it.municipality,
                    location,
                    it.reference,
                    it.notes,
                    it.phone,
                    dependencyCode,
                    idCity
                )
                var deliveryMethod = SharedPreferenceUtils.getDeliveryMethodsModel(application)

                if (deliveryMethod == null) {
                    // validateCoverage starts as false and the !! needs it to stay non-null. The
                    // saved flag is its negation, so a LiveData value of false saves true.
                    deliveryMethod = DeliveryMethodsModel(
                        store,
                        null,
                        "PE",
                        !validateCoverage.value!!
                    )
                } else {
                    deliveryMethod.address = null
                    deliveryMethod.store = store
                    deliveryMethod.type = "PE"
                    deliveryMethod.validateCoverage = !validateCoverage.value!!
                }
                val cityName: String? = deliveryMethod.store?.city
                val stateDepartaments: String? = deliveryMethod.store?.state
                // The analytics user properties are only set when a city is known; in that case
                // the state may still be null.
                if (cityName != null) {
                    FirebaseAnalytics.getInstance(application)
                        .setUserProperty("city", cityName)
                    FirebaseAnalytics.getInstance(application)
                        .setUserProperty("state", stateDepartaments)
                }

                SharedPreferenceUtils.saveDeliveryMethods(deliveryMethod, application)
                // The method is saved to preferences first, then sent to the local order form use
                // case.
                updateLocalOrderFormShippingDataUseCase.execute(application, deliveryMethod)
            }
        }
        if (!isFirstGetDelivery) {
            // This block runs only when the block above did not, because shipping data was absent.
            // The first address marked isDefault becomes a delivery of type "DO" with no store. If
            // no address is default, nothing is rebuilt.
            if (addressesModel.shippingData == null) {
                addressesModel.addresses?.addresses?.let {
                    it.firstOrNull { address -> address.isDefault == true }?.let { defaultAddress ->
                        var deliveryMethod =
                            SharedPreferenceUtils.getDeliveryMethodsModel(application)
                        if (deliveryMethod == null) {
                            deliveryMethod = DeliveryMethodsModel(
                                null,
                                defaultAddress,
                                "DO",
                                !validateCoverage.value!!
                            )
                        } else {
                            deliveryMethod.store = null
                            deliveryMethod.address = defaultAddress
                            deliveryMethod.type = "DO"
                            deliveryMethod.validateCoverage = !validateCoverage.value!!
                        }
                        val cityName: String? = deliveryMethod.address?.city
                        val stateDepartaments: String? = deliveryMethod.address?.state
                        if (cityName != null) {
                            FirebaseAnalytics.getInstance(application)
                                .setUserProperty("city", cityName)
                            FirebaseAnalytics.getInstance(application)
                                .setUserProperty("state", stateDepartaments)
                        }
                        SharedPreferenceUtils.saveDeliveryMethods(deliveryMethod, application)
                        updateLocalOrderFormShippingDataUseCase.execute(application, deliveryMethod)
                    }
                }

            }
        }

        // The delivery model is read back from preferences, so it reflects any save made above or
        // whatever was stored before.
        val deliveryMethod = SharedPreferenceUtils.getDeliveryMethodsModel(application)
        val address: Address? = deliveryMethod?.address
        val store: AddressChooseBuyAndPickUpLocal? = deliveryMethod?.store

        // ignoreNextLoad suppresses the selection flags for exactly one load and then resets
        // itself. Otherwise, a flag is raised only while validateCoverage is false, and only when
        // the saved type matches the part that is present.
        if (!ignoreNextLoad) {
            if (validateCoverage.value == false) {
                if (address != null && deliveryMethod?.type == "DO") {
                    addressSelected.value = true
                } else if (store != null && deliveryMethod?.type == "PE") {
                    storeSelected.value = true
                }

            }
        } else {
            ignoreNextLoad = false
        }

        // Reached on every successful load, whichever branch ran.
        loading.value = false
    }

    override fun cancelScope() {
        coroutineContext.cancel()
    }

    /** The chosen pickup store's name ("DataDeliveryMethodNameStore"). */
    val storeName: String
        get() = SharedPreferenceUtils.getPreferences(application).getString("DataDeliveryMethodNameStore", "").orEmpty()

    /** The error report of a failed step of this screen. */
    fun buildMessage(service: String? = null, error: String? = null): String =
        fetchAddress(service, emptyList(), error)

    fun markStoreSelected() {
        storeSelected.value = true
    }

    fun showDialog() {
        // postValue lets this be called off the main thread; the value reaches observers later, on
        // the main thread.
        dialogVisible.postValue(true)
    }
}
