/*
 * Decides whether the stored delivery address or store is under high demand, and skips the network
 * while a saved check is still recent. validateHighDemand is the entry point. If no timestamp is
 * saved, or the saved one is older than validationIntervalHours, it calls loadDeliveryMethod to
 * fill city, geoCoordinates and isHomeDelivery, then checkAvailability. For home delivery,
 * checkAvailability asks catalogRepository for dispatch conditions. For a store, it first fetches
 * cities through profileRepository, and validateCity later compares currentCity with cities. Every
 * outcome calls the coverage use case with a flag and the current time string, then sets
 * isHighDemand. A positive result saves the timestamp, while failure, offline or unavailable
 * clears it. Several getters expose isHighDemand and loading under other names.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import models.catalog.getdispatchconditions.response.GetDispatchConditionsResponse
import repository.catalog.CatalogRepository
import repository.profile.ProfileRepository
import unnamed.BaseViewModel2
import unnamed.CitiesErrorListener
import unnamed.CitiesSuccessListener
import unnamed.Environment
import unnamed.HighDemandIntervalListener
import androidx.lifecycle.MutableLiveData
import unnamed.NetworkChecker
import unnamed.SharedPreferenceUtils
import unnamed.UpdateCoverageUseCase

class MyShoppingHighDemandViewModel(
    app: Application,
    val updateLocalOrderFormValidateCoverageUseCase: UpdateCoverageUseCase
) : BaseViewModel2(app) {

    val app = app
    var currentCity = ""
    val validating = MutableLiveData(false)
    val geoCoordinates = arrayListOf<Double>()
    var city: String? = ""
    var complement: String? = ""
    val isHighDemand = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val status = MutableLiveData<Boolean>()
    /** The favourites screen's names: the high-demand check's answer and its progress. */
    val dispatchAvailable: MutableLiveData<Boolean> get() = isHighDemand
    val isLoading: MutableLiveData<Boolean> get() = loading
    var isHomeDelivery = false
    var counter = 0
    var profileRepository = ProfileRepository()
    var catalogRepository = CatalogRepository()
    var cities: List<String>? = null
    /**
     * Minimum whole hours between network checks. The elapsed time is truncated by integer
     * division, so 59 minutes counts as 0 and does not trigger a check.
     */
    var validationIntervalHours: Long = 1
    var currentDate: Date? = null
    /**
     * The SupervisorJob lets one failed child coroutine end without cancelling its siblings in
     * scope. Scope runs on Main, so callbacks launched from it may set LiveData.value directly.
     */
    var job: Job = SupervisorJob()
    val scope = CoroutineScope(job + Dispatchers.Main)
    val validationCompleted = MutableLiveData<Boolean>()

    // Re-validates only when the stored validation date is older than the configured interval
    fun validateHighDemand() {
        val data = app.getSharedPreferences("data", Context.MODE_PRIVATE)
        val lastValidationDate = data.getString("highDemandValidationLastDate", null)
        if (lastValidationDate != null) {
            currentDate = Date()
            // Uses the same pattern and locale as getCurrentDate, which is what
            // saveLastValidationDate stores, so the saved string parses back.
            val lastDate = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).parse(lastValidationDate)
            // For example, 5,400,000 ms elapsed gives 5,400 s, which gives 1 hour and meets the
            // default interval of 1.
            val seconds = (currentDate!!.time - lastDate!!.time) / 1000
            val hours = seconds / 60 / 60
            if (hours >= validationIntervalHours) {
                loadDeliveryMethod()
                checkAvailability()
            } else {
                // Inside the interval the result counts as not high demand. The saved timestamp is
                // kept as it was.
                updateLocalOrderFormValidateCoverageUseCase.execute(app, true, getCurrentDate())
                isHighDemand.value = false
            }
        } else {
            loadDeliveryMethod()
            checkAvailability()
        }
    }

    /**
     * Writing null for the key removes it, so the next validateHighDemand finds no date and goes
     * to the network.
     */
    fun clearLastValidationDate() {
        app.getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putString("highDemandValidationLastDate", null)
            .apply()
    }

    /** The lobby's entry: validates high demand unless a recent check still holds. */
    fun checkHighDemand() {
        validateHighDemand()
    }

    fun clearHighDemand() {
        // Posting null gives observers a third state besides true and false.
        isHighDemand.postValue(null)
    }

    fun clearLoading() {
        loading.postValue(null)
    }

    fun getCurrentDate(): String {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT)
        return dateFormat.format(Calendar.getInstance().time)
    }

    fun loadDeliveryMethod() {
        // The address is checked before the store, so when both exist the order counts as home
        // delivery. When neither exists, city, coordinates and isHomeDelivery keep their earlier
        // values.
        val data = SharedPreferenceUtils.deliveryMethods(app)
        if (data?.address != null) {
            city = data.address!!.city
            setGeoCoordinates(data.address!!.geoCoordinates)
            isHomeDelivery = true
            return
        }
        if (data?.store != null) {
            data.store!!.street
            city = data.store!!.city
            complement = data.store!!.complement
            setGeoCoordinates(data.store!!.geoCoordinates)
            isHomeDelivery = false
        }
    }

    fun getDispatchConditions() {
        // With no connection the order is treated as high demand, and the timestamp is cleared so
        // the next call checks again.
        if (NetworkChecker.isConnected(app)) {
            val appTokens = SharedPreferenceUtils.appTokens(app, 1)
            if (appTokens != null) {
                scope.launch {
                    this@MyShoppingHighDemandViewModel.catalogRepository.getDispatchConditions(
                        Environment.PROD,
                        this@MyShoppingHighDemandViewModel.isHomeDelivery,
                        "123456790",
                        1,
                        "1",
                        this@MyShoppingHighDemandViewModel.geoCoordinates,
                        appTokens.iaccessToken,
                        "YOUR_TENANT_ID",
                        ::getDispatchConditionsSuccess,
                        ::getDispatchConditionsFailure
                    )
                }
            } else {
                // Missing tokens take the same path as a service error, with an empty error list.
                getDispatchConditionsFailure(emptyList<Any>())
            }
        } else {
            loading.value = false
            updateLocalOrderFormValidateCoverageUseCase.execute(app, false, getCurrentDate())
            clearLastValidationDate()
            isHighDemand.value = true
        }
    }

    private fun getDispatchConditionsSuccess(getDispatchConditionsResponse: GetDispatchConditionsResponse) {
        loading.value = false
        val available = getDispatchConditionsResponse.available
        // A null available ends loading and marks completion, but leaves isHighDemand unchanged
        // and skips the use case.
        if (available != null) {
            if (available == false) {
                updateLocalOrderFormValidateCoverageUseCase.execute(app, false, getCurrentDate())
                clearLastValidationDate()
                isHighDemand.value = true
            } else {
                updateLocalOrderFormValidateCoverageUseCase.execute(app, true, getCurrentDate())
                // Only a confirmed available result saves the timestamp, and that timestamp is
                // what lets validateHighDemand skip later checks inside the interval.
                saveLastValidationDate()
                isHighDemand.value = false
            }
        }
        validationCompleted.value = true
    }

    /**
     * Any error is treated as high demand with coverage false.
     */
    private fun getDispatchConditionsFailure(errors: List<*>) {
        loading.value = false
        updateLocalOrderFormValidateCoverageUseCase.execute(app, false, getCurrentDate())
        clearLastValidationDate()
        isHighDemand.value = true
        validationCompleted.value = true
    }

    fun getHighDemandValidationInterval() {
        val query: Query = FirebaseFirestore.getInstance().collection("nativeHighDemandValidationInterval")
        // Reads the whole collection once, and HighDemandIntervalListener receives the completed
        // task.
        query.get().addOnCompleteListener(HighDemandIntervalListener(this, 1))
    }

    fun saveLastValidationDate() {
        val currentDate = getCurrentDate()
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("highDemandValidationLastDate", currentDate).apply()
    }

    /**
     * Keeps the first two values in order, and a null or empty list leaves geoCoordinates empty.
     */
    fun setGeoCoordinates(geoCoordinates: List<Double>?) {
        this.geoCoordinates.clear()
        if (geoCoordinates != null && geoCoordinates.size > 0) {
            this.geoCoordinates.add(geoCoordinates[0])
            this.geoCoordinates.add(geoCoordinates[1])
        }
    }

    fun checkAvailability() {
        // Home delivery goes straight to dispatch conditions, while store pickup first requests
        // the city list.
        if (isHomeDelivery) {
            loading.value = true
            getDispatchConditions()
        } else if (NetworkChecker.isConnected(app)) {
            loading.value = true
            val appTokens = SharedPreferenceUtils.appTokens(app, 1)
            if (appTokens != null) {
                profileRepository.getCities(
                    Environment.PROD,
                    "DO",
                    appTokens.iaccessToken,
                    appTokens.accessToken,
                    "YOUR_TENANT_ID",
                    CitiesSuccessListener(this),
                    CitiesErrorListener(this)
                )
            }
        } else {
            // Offline store pickup ends the same way as offline home delivery, but also marks
            // validation as completed.
            loading.value = false
            validationCompleted.value = true
            updateLocalOrderFormValidateCoverageUseCase.execute(app, false, getCurrentDate())
            clearLastValidationDate()
            isHighDemand.value = true
        }
    }

    fun validateCity() {
        var hasCity = false
        // A match re-reads the delivery method and runs the check again. A city that is not in the
        // list counts as covered without any dispatch check, and the timestamp is saved.
        val cities = this.cities!!
        for (i in cities.indices) {
            if (currentCity == cities[i]) {
                loadDeliveryMethod()
                checkAvailability()
                hasCity = true
                break
            }
        }
        if (!hasCity) {
            updateLocalOrderFormValidateCoverageUseCase.execute(app, true, getCurrentDate())
            saveLastValidationDate()
            isHighDemand.value = false
        }
    }

    // profile: the high-demand result under the name the my-addresses screen observes.
    val initialized: MutableLiveData<Boolean> get() = isHighDemand

    // lists: the high-demand check's result under the names the list screen observes.
    val highDemandMessage: MutableLiveData<Boolean> get() = isHighDemand

    // delivery: the store-choice screen's calls.
    /** The delivery method the screen now offers: "pickup" once a store is named, else "buy". */
    fun updateDeliveryMethod(newDeliveryMethod: String) {
        // Any value other than "pickup" is treated as home delivery.
        isHomeDelivery = newDeliveryMethod != "pickup"
    }

    /** The stored delivery method's city and coordinates read again, for the next check. */
    fun refetchUserCoverageData() = loadDeliveryMethod()
}
