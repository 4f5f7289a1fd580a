/*
 * Loads the signed-in user's profile and holds the profile screen's state as LiveData. loadProfile
 * reads stored tokens, starts a coroutine on the main thread and asks
 * ProfileRepository.getProfileCached for the profile. On success it stores the profile locally,
 * copies it into the local order form and sets isProfileSaved. loadData registers a one-shot
 * observer on isProfileSaved before calling loadProfile; when the flag turns true, the observer
 * records the "GP" time and fills the screen fields from the stored profile through showProfile.
 * Set showProgressBar before loadData, because loadData reads it once to choose useCache.
 */
package com.syverio.appcompania.viewmodels.profile

import android.app.Application
import android.content.Context
import com.google.firebase.perf.FirebasePerformance
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import repository.healthylife.HealthyLifeRepository
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.Environment
import unnamed.ProfileDataStore
import unnamed.SharedPreferenceUtils
import unnamed.UpdateProfileUseCase
import unnamed.cacheProfile
import androidx.lifecycle.MutableLiveData
import unnamed.traceSuccess as stopTrace
import unnamed.stopTraceWithError

class UpdateProfileViewModel(
    app: Application,
    private val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
) : BaseViewModel(app), CoroutineScope {
    /**
     * The constructor argument is kept as a property so that the launched callbacks and loadData
     * can reach the Application after construction.
     */
    private var app: Application = app
    private var currentInput = ""
    /**
     * Parent job of every coroutine launched here; cancelling it in onCleared cancels all of them
     * at once.
     */
    private val viewModelContext: CompletableJob = Job()
    /**
     * Main plus viewModelContext, so every launch here runs on the main thread and belongs to the
     * one context that onCleared cancels.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + viewModelContext

    override fun onCleared() {
        // Cancels viewModelContext, so a loadProfile coroutine that is still running is cancelled,
        // and a later launch starts already cancelled.
        coroutineContext.cancel()
    }

    val isLoading: MutableLiveData<Boolean> = MutableLiveData(null)
    val isFetchingProfile: MutableLiveData<Boolean> = MutableLiveData(null)

    /**
     * Starts as null rather than false, so loadData's observer gets null when it registers and
     * waits for a real true.
     */
    val isProfileSaved: MutableLiveData<Boolean> = MutableLiveData(null)
    val hasError: MutableLiveData<Boolean> = MutableLiveData()
    val isSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var isEditing: MutableLiveData<Boolean> = MutableLiveData(false)
    val isSubmitting: MutableLiveData<Boolean> = MutableLiveData()
    val isDirty: MutableLiveData<Boolean> = MutableLiveData()
    var useCache = true
    var countryCode = MutableLiveData("C.C")
    var firstName = MutableLiveData<String>()
    var lastName = MutableLiveData<String>()
    var documentType = MutableLiveData<String>()
    var phoneNumber = MutableLiveData<String>()
    var birthDate = MutableLiveData<String>()
    var gender = MutableLiveData<String>()
    var address = MutableLiveData<String>()
    var postalCode = MutableLiveData<String>()
    var email = MutableLiveData<String>()
    private val performanceInstance = FirebasePerformance.getInstance()
    val profileLocalStore: ProfileDataStore = ProfileDataStore(app)
    private var profileRepository: ProfileRepository = ProfileRepository()
    private val healthyLifeRepository: HealthyLifeRepository = HealthyLifeRepository()
    private var securityRepository: SecurityRepository = SecurityRepository()

    init {
        // The cache must be configured before any getProfileCached call, which is why this runs in
        // init.
        profileRepository.setupCache(CacheConfig(app))
    }

    fun loadProfile() {
        // Without tokens nothing is launched and no flag changes, so the observer added by
        // loadData never receives a value from this call.
        val appTokens = SharedPreferenceUtils.getTokens(app, 1)
        if (appTokens != null) {
            launch {
                val performanceTrace = performanceInstance.newTrace("getProfileCached")

                // useCache only decides what isFetchingProfile shows here; it is not passed to the
                // repository. For example, loadData with showProgressBar true makes useCache
                // false, so the flag is set to false.
                if (useCache) {
                    isFetchingProfile.setValue(true)
                } else {
                    isFetchingProfile.setValue(false)
                }

                // The first lambda handles success and the second handles failure; each one stops
                // the same performance trace.
                profileRepository.getProfileCached(
                    Environment.PROD,
                    appTokens.iaccessToken,
                    appTokens.accessToken,
                    "exito",
                    { result ->
                        performanceTrace.stopTrace()

                        // The profile is stored before isProfileSaved turns true, so loadData's
                        // observer, which reads it back, runs after these writes.
                        cacheProfile(result, app)

                        val dataString = Gson().toJson(result)
                        val data = app.getSharedPreferences("data", Context.MODE_PRIVATE)
                        // apply writes the JSON under "profile" in the "data" preferences
                        // asynchronously.
                        data.edit().putString("profile", dataString).apply()
                        // Actualizar los datos del perfil en el order form local
                        updateLocalOrderFormClientProfileDataUseCase.update(app, result)

                        isLoading.setValue(false)
                        // This is the change that loadData's observer waits for.
                        isProfileSaved.setValue(true)
                        isFetchingProfile.setValue(false)
                    },
                    { errors ->
                        performanceTrace.stopTraceWithError()
                        // The error list is not inspected; any failure only sets hasError and
                        // leaves isProfileSaved unchanged.
                        hasError.setValue(true)
                        isFetchingProfile.setValue(false)
                    })
            }
        }
    }

    // The members the personal-data screen (UpdateProfileFragment) reads: its fields' values, what
    // is typed into them since they were last locked, and the screen's state.
    /** Whether the screen opens with the loading banner (no profile got yet: "GP" unset). */
    var showProgressBar = false
    val idUser = MutableLiveData<String>()
    val personalEmail = MutableLiveData<String>()
    val personalCellPhone = MutableLiveData<String>()
    val company = MutableLiveData<String>()
    val workerIdentifier = MutableLiveData<String>()
    val day = MutableLiveData<String>()
    val month = MutableLiveData<String>()
    val year = MutableLiveData<String>()
    val nameInput = MutableLiveData<String>()
    val lastNameInput = MutableLiveData<String>()
    val phoneInput = MutableLiveData<String>()
    val documentInput = MutableLiveData<String>()
    val emailInput = MutableLiveData<String>()
    val workerIdInput = MutableLiveData<String>()
    val saveEnabled: MutableLiveData<Boolean> = MutableLiveData(false)
    val fieldsLocked: MutableLiveData<Boolean> = MutableLiveData(true)
    /** The healthy-life benefit terms (Firestore nativeHealthyLifeTerms/webview_terms). */
    val benefitTermsUrl = MutableLiveData<String>()

    fun onBenefitTermsLoaded(document: com.google.firebase.firestore.DocumentSnapshot) {
        // If the document has no string "url" field, benefitTermsUrl keeps its previous value.
        document.getString("url")?.let { benefitTermsUrl.setValue(it) }
    }

    /** What was typed since the fields were last locked is dropped. */
    fun resetInputs() {
        // setValue must run on the main thread, so call this from UI code.
        listOf(nameInput, lastNameInput, phoneInput, documentInput, emailInput, workerIdInput).forEach { it.setValue(null) }
    }

    /**
     * Gets the profile (loadProfile: ProfileRepository.getProfileCached, fresh when no profile was
     * got before); once saved, the fields show it and "GP" keeps when.
     */
    fun loadData() {
        // The first load (showProgressBar true) sets useCache to false; later loads set it to
        // true.
        useCache = !showProgressBar
        // observeForever is not tied to a lifecycle, so the observer removes itself on the first
        // true. If an earlier load already left isProfileSaved true, it fires immediately from the
        // stored profile.
        isProfileSaved.observeForever(object : androidx.lifecycle.Observer<Boolean?> {
            override fun onChanged(value: Boolean?) {
                if (value != true) return
                isProfileSaved.removeObserver(this)
                profileLocalStore.dataSource.putLongValue("GP", System.currentTimeMillis())
                // If no profile is stored, the fields keep their current values.
                SharedPreferenceUtils.getProfile(app)?.let { showProfile(it) }
            }
        })
        loadProfile()
    }

    /**
     * Only non-null profile values overwrite a field; null values leave the previous value in
     * place, and text values are trimmed.
     */
    private fun showProfile(profile: unnamed.UserProfile) {
        profile.idUser?.let { idUser.setValue(it.trim()) }
        profile.personalEmail?.let { personalEmail.setValue(it.trim()) }
        profile.personalCellPhone?.let { personalCellPhone.setValue(it.trim()) }
        (profile.company?.takeIf { it.isNotBlank() } ?: profile.nit)?.let { company.setValue(it.trim()) }
        profile.documentType?.let {
            // After trimming, only values starting with "C.E" get the first label; every other
            // value gets the second.
            documentType.setValue(if (it.trim().startsWith("C.E")) "Cédula de extranjería\u00a0" else "Cédula de ciudadanía")
        }
        profile.workerIdentifier?.let { workerIdentifier.setValue(it.trim()) }
        // "yyyy-MM-ddT…": day, month and year, and the date as the screen writes it.
        val date = profile.dateBirth?.substringBefore('T')?.split('-')
        if (date != null && date.size == 3) {
            day.setValue(date[2])
            month.setValue(date[1])
            year.setValue(date[0])
            birthDate.setValue("${date[2]}/${date[1]}/${date[0]}")
        }
    }
}
