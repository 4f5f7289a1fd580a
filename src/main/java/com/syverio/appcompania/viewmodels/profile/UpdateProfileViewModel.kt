package com.syverio.appcompania.viewmodels.profile

import android.app.Application
import android.content.Context
import com.google.firebase.perf.FirebasePerformance
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
import unnamed.ii5
import unnamed.of8
import unnamed.traceSuccess as stopTrace
import unnamed.stopTraceWithError
import unnamed.yq1
import unnamed.zc8

class UpdateProfileViewModel(
    app: Application,
    private val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
) : BaseViewModel(app), CoroutineScope {
    private var app: Application = app
    private var currentInput = ""
    private val viewModelContext: of8 = zc8.b() as of8
    /**
     * Main plus viewModelContext, so every launch here runs on the main thread and belongs to the
     * one context that onCleared hands to yq1.l.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + viewModelContext

    override fun onCleared() {
        yq1.l(coroutineContext)
    }

    val isLoading: ii5<Boolean> = ii5(null)
    val isFetchingProfile: ii5<Boolean> = ii5(null)

    val isProfileSaved: ii5<Boolean> = ii5(null)
    val hasError: ii5<Boolean> = ii5()
    val isSuccess: ii5<Boolean> = ii5()
    var isEditing: ii5<Boolean> = ii5(false)
    val isSubmitting: ii5<Boolean> = ii5()
    val isDirty: ii5<Boolean> = ii5()
    var useCache = true
    var countryCode = ii5("C.C")
    var firstName = ii5<String>()
    var lastName = ii5<String>()
    var documentType = ii5<String>()
    var phoneNumber = ii5<String>()
    var birthDate = ii5<String>()
    var gender = ii5<String>()
    var address = ii5<String>()
    var postalCode = ii5<String>()
    var email = ii5<String>()
    private val performanceInstance = FirebasePerformance.getInstance()
    val profileLocalStore: ProfileDataStore = ProfileDataStore(app)
    private var profileRepository: ProfileRepository = ProfileRepository()
    private val healthyLifeRepository: HealthyLifeRepository = HealthyLifeRepository()
    private var securityRepository: SecurityRepository = SecurityRepository()

    init {
        // The cache is configured once, at construction, before loadProfile can call
        // getProfileCached.
        profileRepository.setupCache(CacheConfig(app))
    }

    fun loadProfile() {
        // Without stored tokens nothing is launched and none of the state flags change.
        val appTokens = SharedPreferenceUtils.getTokens(app, 1)
        if (appTokens != null) {
            launch {
                val performanceTrace = performanceInstance.newTrace("getProfileCached")

                // The fetching flag is raised only when useCache is set, and both callbacks clear
                // it afterwards.
                if (useCache) {
                    isFetchingProfile.j(true)
                } else {
                    isFetchingProfile.j(false)
                }

                profileRepository.getProfileCached(
                    Environment.PROD,
                    appTokens.iaccessToken,
                    appTokens.accessToken,
                    "exito",
                    { result ->
                        performanceTrace.stopTrace()

                        // A successful profile is stored in three places: cacheProfile, JSON under
                        // "profile" in the private "data" preferences, and the local order form.
                        cacheProfile(result, app)

                        val dataString = Gson().toJson(result)
                        val data = app.getSharedPreferences("data", Context.MODE_PRIVATE)
                        data.edit().putString("profile", dataString).apply()
                        // Actualizar los datos del perfil en el order form local
                        updateLocalOrderFormClientProfileDataUseCase.update(app, result)

                        // Only success clears isLoading and sets isProfileSaved.
                        isLoading.j(false)
                        isProfileSaved.j(true)
                        isFetchingProfile.j(false)
                    },
                    { errors ->
                        performanceTrace.stopTraceWithError()
                        // The error path sets hasError and clears fetching only.
                        hasError.j(true)
                        isFetchingProfile.j(false)
                    })
            }
        }
    }

    // The members the personal-data screen (UpdateProfileFragment) reads: its fields' values, what
    // is typed into them since they were last locked, and the screen's state.
    /** Whether the screen opens with the loading banner (no profile got yet: "GP" unset). */
    var showProgressBar = false
    val idUser = ii5<String>()
    val personalEmail = ii5<String>()
    val personalCellPhone = ii5<String>()
    val company = ii5<String>()
    val workerIdentifier = ii5<String>()
    val day = ii5<String>()
    val month = ii5<String>()
    val year = ii5<String>()
    val nameInput = ii5<String>()
    val lastNameInput = ii5<String>()
    val phoneInput = ii5<String>()
    val documentInput = ii5<String>()
    val emailInput = ii5<String>()
    val workerIdInput = ii5<String>()
    val saveEnabled: ii5<Boolean> = ii5(false)
    val fieldsLocked: ii5<Boolean> = ii5(true)
    /** The healthy-life benefit terms (Firestore nativeHealthyLifeTerms/webview_terms). */
    val benefitTermsUrl = ii5<String>()

    fun onBenefitTermsLoaded(document: com.google.firebase.firestore.DocumentSnapshot) {
        document.getString("url")?.let { benefitTermsUrl.j(it) }
    }

    /** What was typed since the fields were last locked is dropped. */
    fun resetInputs() {
        listOf(nameInput, lastNameInput, phoneInput, documentInput, emailInput, workerIdInput).forEach { it.j(null) }
    }

    /**
     * Gets the profile (loadProfile: ProfileRepository.getProfileCached, fresh when no profile was
     * got before); once saved, the fields show it and "GP" keeps when.
     */
    fun loadData() {
        useCache = !showProgressBar
        isProfileSaved.observeForever(object : androidx.lifecycle.Observer<Boolean?> {
            override fun onChanged(value: Boolean?) {
                if (value != true) return
                isProfileSaved.removeObserver(this)
                profileLocalStore.dataSource.putLongValue("GP", System.currentTimeMillis())
                SharedPreferenceUtils.getProfile(app)?.let { showProfile(it) }
            }
        })
        loadProfile()
    }

    private fun showProfile(profile: unnamed.UserProfile) {
        profile.idUser?.let { idUser.j(it.trim()) }
        profile.personalEmail?.let { personalEmail.j(it.trim()) }
        profile.personalCellPhone?.let { personalCellPhone.j(it.trim()) }
        (profile.company?.takeIf { it.isNotBlank() } ?: profile.nit)?.let { company.j(it.trim()) }
        profile.documentType?.let {
            documentType.j(if (it.trim().startsWith("C.E")) "Cédula de extranjería\u00a0" else "Cédula de ciudadanía")
        }
        profile.workerIdentifier?.let { workerIdentifier.j(it.trim()) }
        // "yyyy-MM-ddT…": day, month and year, and the date as the screen writes it.
        val date = profile.dateBirth?.substringBefore('T')?.split('-')
        if (date != null && date.size == 3) {
            day.j(date[2])
            month.j(date[1])
            year.j(date[0])
            birthDate.j("${date[2]}/${date[1]}/${date[0]}")
        }
    }
}
