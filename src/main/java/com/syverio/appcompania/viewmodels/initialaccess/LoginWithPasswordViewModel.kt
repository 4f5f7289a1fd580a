package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.authentication.AuthCookieModel
import com.syverio.appcompania.models.authentication.AuthModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import unnamed.PasswordLogin
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.AuthRequest
import unnamed.BaseViewModel2
import unnamed.CacheConfig
import unnamed.CoroutineResultHelper
import unnamed.Coroutines
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.Event
import unnamed.NetworkChecker
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UpdateProfileUseCase
import unnamed.createContext
import unnamed.sendLoginRequest

/**
 * Drives the email-and-password login screen and runs its coroutines on the main dispatcher, which
 * are cancelled when the view model is cleared.
 */
class LoginWithPasswordViewModel(
    app: Application,
    val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
) : BaseViewModel2(app), CoroutineScope, ErrorReporter {

    var application: Application = app

    var email: MutableLiveData<String> = MutableLiveData<String>()
    var password: MutableLiveData<String> = MutableLiveData<String>()
    var passwordVisible: MutableLiveData<Boolean?> = MutableLiveData(false)
    val isLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    var showNetworkError: MutableLiveData<Boolean> = MutableLiveData(false)
    val validationError: MutableLiveData<Boolean?> = MutableLiveData()
    val blockedError: MutableLiveData<Boolean?> = MutableLiveData()
    val emailError: MutableLiveData<Boolean?> = MutableLiveData()
    val passwordError: MutableLiveData<Boolean?> = MutableLiveData()
    val formError: MutableLiveData<Boolean?> = MutableLiveData()
    val serverError: MutableLiveData<Boolean?> = MutableLiveData()
    val accountError: MutableLiveData<Boolean?> = MutableLiveData()
    val unknownError: MutableLiveData<Boolean?> = MutableLiveData()

    val screenManager = ScreenManager()
    val appCoroutineContext = createContext()

    var securityRepository = SecurityRepository()

    /** The email or document and the password, as typed. */
    val E: MutableLiveData<String> get() = email
    val F: MutableLiveData<String> get() = password
    /** Whether the submit button takes taps (the screen sets it from its fields' checks). */
    val G: MutableLiveData<Boolean> = MutableLiveData(false)
    val L: MutableLiveData<Boolean> get() = G
    /** A user who signed in before on this device: the identifier is kept (K) and locked (H). */
    val K: MutableLiveData<String> = MutableLiveData(SharedPreferenceUtils.getUserIdentifier(app).orEmpty())
    val H: MutableLiveData<Boolean> = MutableLiveData(K.value.orEmpty().isNotEmpty())
    val I: MutableLiveData<String> get() = K
    /** Why the login was refused. */
    val N: MediatorLiveData<String?> = MediatorLiveData<String?>().apply {
        addSource(validationError) { if (it == true) value = app.getString(R.string.login_error_credentials) }
        addSource(blockedError) { if (it == true) value = app.getString(R.string.login_error_blocked) }
        addSource(unknownError) { if (it == true) value = app.getString(R.string.error_generic) }
    }
    /** No connection (the screen shows it with the last message of N). */
    val M: MutableLiveData<Boolean> get() = showNetworkError
    /** The buttons show while no request runs. */
    val O: LiveData<Boolean> = isLoading.map { it != true }
    /** The submit tap: true runs the login with the fields' text. */
    val P: MutableLiveData<Boolean> = MutableLiveData(false)
    /** Why the session could not be opened after the login, and that what was stored of it must go. */
    val J: MutableLiveData<String?> = MutableLiveData()
    val Q: MutableLiveData<Boolean> = MutableLiveData(false)

    /** Alternative login's password screen: the identification and the password as typed. */
    val identification: MutableLiveData<String> get() = email
    val currentPassword: MutableLiveData<String> get() = password
    /** Whether its submit button takes taps (the screen sets it from its fields' checks). */
    val isSubmitEnabled: MutableLiveData<Boolean> get() = G
    /** The identification type chosen: its name (shown on the selector) and its string (the field's hint). */
    val validatedIdentficationType: MutableLiveData<String> = MutableLiveData(app.getString(ID_TYPES[0]))
    val idTypeString: MutableLiveData<Int> = MutableLiveData(ID_TYPES[0])
    val identificationIdTypeError: MutableLiveData<String?> = MutableLiveData()
    /** The country code of a phone identification, and that the one chosen is not valid. */
    val selectedCountryCodePassword: MutableLiveData<String?> = MutableLiveData(DEFAULT_COUNTRY_CODE)
    val countryCodeError: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Why the login was refused, shown under the password. It is posted, so it arrives after the
     * refused password has been cleared from its field (which clears the field's error).
     */
    val loginTokenValidationError: MediatorLiveData<String?> = MediatorLiveData<String?>().apply {
        addSource(N) { postValue(it) }
    }
    /** The password can be typed once there is an identification; its hint shows the end of that identification. */
    val enablePassword: LiveData<Boolean> = email.map { !it.isNullOrBlank() }
    val lastCardDigits: String get() = email.value.orEmpty().trim().takeLast(4)
    /** A refused password is cleared from its field. */
    val resetPassword: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(validationError) { if (it == true) value = true }
    }
    /** A blocked account: the screen offers to try again or to ask for help on WhatsApp. */
    val showForgottenPasswordError: MediatorLiveData<Event<Boolean>> = MediatorLiveData<Event<Boolean>>().apply {
        addSource(blockedError) { if (it == true) value = Event(true) }
    }
    /** Help on WhatsApp was asked for. */
    val openWhatsapp: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /** No connection: the screen says so. */
    val errorMessage: MediatorLiveData<String> = MediatorLiveData<String>().apply {
        addSource(showNetworkError) { if (it == true) value = app.getString(R.string.create_account_network_error) }
    }

    /** The identification type at position in ID_TYPES was chosen. */
    fun selectIdentificationType(position: Int) {
        val type = ID_TYPES.getOrNull(position) ?: return
        idTypeString.value = type
        validatedIdentficationType.value = application.getString(type)
        identificationIdTypeError.value = null
    }

    /** A country code was chosen for a phone identification: "+" and one to three digits. */
    fun selectCountryCode(code: String?) {
        val valid = code != null && COUNTRY_CODE.matches(code)
        countryCodeError.value = !valid
        if (valid) selectedCountryCodePassword.value = code
    }

    /** The blocked-account message was closed by asking for help: the block is forgotten and WhatsApp opens. */
    fun closePasswordSuccess() {
        blockedError.value = null
        openWhatsapp.value = Event(true)
    }

    companion object {
        /** The identification types of the alternative login, in the order of its selector. */
        val ID_TYPES = listOf(
            R.string.forgot_password_id_type_01,
            R.string.forgot_password_id_type_02,
            R.string.forgot_password_id_type_03,
            R.string.forgot_password_id_type_09
        )
        const val DEFAULT_COUNTRY_CODE = "+57"
        private val COUNTRY_CODE = Regex("\\+\\d{1,3}")
    }

    fun loginWithPassword(login: String, password: String) {
        P.value = false
        email.value = login
        this.password.value = password
        SharedPreferenceUtils.saveUserIdentifier(login, application)
        loginWithPassword()
    }

    /** Drops what was stored of a session that could not be opened. */
    fun clearSession() {
        Q.value = false
        SharedPreferenceUtils.clearSession(application)
    }
    var profileRepository = ProfileRepository()

    /**
     * The profile cache is set up once, before any profile repository call.
     */
    init {
        val cacheConfig = CacheConfig(application = application)
        profileRepository.setupCache(cacheConfig)
    }


    /**
     * postValue lets this run off the main thread; observers see the nulls only after a later
     * main-thread pass.
     */
    fun clearErrors() {
        emailError.postValue(null)
        formError.postValue(null)
        serverError.postValue(null)
        passwordError.postValue(null)
        accountError.postValue(null)
        isLoading.postValue(null)
    }

    fun loginWithPassword() {
        val context = application
        if (NetworkChecker.isNetworkAvailable(context)) { // Verifica conectividad
            // Setting value directly requires the main thread.
            isLoading.value = true
            launch {
                // A null email or password is sent as an empty string.
                securityRepository.passwordLogin(
                    Environment.PROD,
                    "exito",
                    email.value ?: "",
                    password.value ?: "",
                    ::successLoginWithPassword,
                    ::failureLoginWithPassword
                )
            }
        } else {
            showNetworkError.value = true
            CoroutineResultHelper.logError(buildErrorMessage(errorCode = "NETWORK_ERROR"), Firebase.crashlytics) // Registra el error en Firebase Crashlytics
        }
    }

    fun successLoginWithPassword(response: PasswordLogin) {
        val application = application
        val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        val bundle = Bundle()
        bundle.putString("event_name", FirebaseAnalytics.Event.LOGIN)
        bundle.putString(FirebaseAnalytics.Param.METHOD, "email")
        bundle.putString("origin", "app")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
        // The logged-in flag is set before the session request below runs or even passes the
        // network check.
        SharedPreferenceUtils.setLoggedIn(application, loggedIn = true)

        val authCookiesModel = AuthCookieModel(
            name = response.cookie.name,
            value = response.cookie.value
        )
        val context = application
        SharedPreferenceUtils.saveAuthModel(AuthModel(response.token, authCookiesModel, response.expiresIn, response.user, response.refreshToken), context)

        // Lee la sesión guardada para armar la petición
        val json = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("user", "")

        // With no stored JSON the model is null, so cookie value and expiry go out as empty
        // strings.
        val authModel: AuthModel? = if (json.isNullOrEmpty()) null else Gson().fromJson(json, AuthModel::class.java)
        val cookieValue = authModel?.authCookie?.value ?: ""
        val cookieExpires = authModel?.cookie ?: ""
        // A null device id is sent as an empty string.
        val deviceId = Coroutines.deviceInfo.getDeviceId(this@LoginWithPasswordViewModel.application) ?: ""
        val authRequest = AuthRequest(cookieValue, cookieExpires, deviceId)

        if (NetworkChecker.isNetworkAvailable(application)) { // Verifica conectividad
            launch {
                sendLoginRequest(this@LoginWithPasswordViewModel, authRequest)
            }
        } else {
            SharedPreferenceUtils.setLoggedIn(application, loggedIn = false)
            isLoading.value = false
            showNetworkError.value = true // Si hay problema de conexión, muestra error
            CoroutineResultHelper.logError(buildErrorMessage(errorCode = "NETWORK_ERROR"), Firebase.crashlytics)
        }
    }

    fun failureLoginWithPassword(errors: List<ServiceError>) {
        val filteredMessageError = buildErrorMessage(methodName = "passwordLogin", errors = errors)

        // Recorded even when the list is empty.
        Firebase.crashlytics.recordException(Throwable(filteredMessageError))

        // An empty list raises no error flag, but loading still ends below.
        if (errors.isNotEmpty()) {
            // Only the first error's code picks which flag to raise.
            when (errors[0].code) {
                "VALIDATION" -> {
                    validationError.value = true
                }

                "BLOCKED" -> {
                    blockedError.value = true
                }

                else -> unknownError.value = true
            }
        }
        isLoading.value = false
    }

    override fun setScreen(screen: Screen) {
        screenManager.currentScreen = screen
    }

    /**
     * Rebuilt on each access, so every launch here runs on the main thread within
     * appCoroutineContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + appCoroutineContext

    override fun onCleared() {
        // If appCoroutineContext holds a Job, this cancels every coroutine launched from this
        // scope.
        coroutineContext.cancel()
    }

    override fun buildErrorMessage(
        methodName: String?,
        errors: List<ServiceError>,
        errorMessage: String?,
        errorCode: String?,
        screen: Screen?

    ): String {
        return screenManager.buildErrorMessage(methodName, errors, errorMessage, errorCode, screen)
    }

}
