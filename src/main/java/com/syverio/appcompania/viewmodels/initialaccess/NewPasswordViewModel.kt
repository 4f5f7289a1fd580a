package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.authentication.AuthCookieModel
import com.syverio.appcompania.models.authentication.AuthModel
import com.syverio.appcompania.models.authentication.ProfileInfo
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
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CoroutineResultHelper
import unnamed.Coroutines
import unnamed.Environment
import unnamed.ErrorReporter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import androidx.lifecycle.MutableLiveData
import unnamed.SessionStarter
import unnamed.UserProfile
import unnamed.NetworkChecker
import unnamed.ScreenManager
import unnamed.Screen
import unnamed.ServiceError
import unnamed.SessionData
import unnamed.SetLocalOrderFormIdUseCase
import unnamed.SharedPreferenceUtils
import unnamed.UpdateProfileUseCase
import unnamed.ValidateAuthOtpModel
import unnamed.ValidatePasswordOtpRequest

class NewPasswordViewModel(
    app: Application,
    private val setLocalOrderFormIdUseCase: SetLocalOrderFormIdUseCase,
    private val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
): BaseViewModel(app), CoroutineScope, ErrorReporter {

    private val screenManager: ScreenManager = ScreenManager()
    private val application: Application = app
    private val appCoroutineContext: CompletableJob = Job()

    var email: MutableLiveData<String> = MutableLiveData()
    var newPassword: MutableLiveData<String> = MutableLiveData()
    var confirmPassword: MutableLiveData<String> = MutableLiveData()
    var password: MutableLiveData<String> = MutableLiveData("")
    private var passwordVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    private var passwordValid: MutableLiveData<Boolean> = MutableLiveData(false)
    val otpSent: MutableLiveData<Boolean> = MutableLiveData()
    var otp: MutableLiveData<String> = MutableLiveData()
    private val isLoading = MutableLiveData<Boolean>()
    val validationError: MutableLiveData<Boolean> = MutableLiveData()

    private val errorsAvailable: MutableLiveData<Boolean> = MutableLiveData()
    private val hasError: MutableLiveData<Boolean> = MutableLiveData()
    private val errorCode: MutableLiveData<Int> = MutableLiveData()
    private var networkError = MutableLiveData(false)
    val message = MutableLiveData<String>(null)

    private var securityRepository: SecurityRepository = SecurityRepository()
    private var profileRepository: ProfileRepository = ProfileRepository().apply {
        setupCache(CacheConfig(app))
    }

    var profileInfo: ProfileInfo? = null

    /** The login session (vss) the screen was opened with; it proves the user when a first password is set. */
    private var vssCookie: String = ""
    /** The user a first password is set for (create-password screen). */
    var user: UserProfile? = null
    /** Whether the screen changes the password of a signed-in user. */
    val G: MutableLiveData<Boolean> = MutableLiveData(false)
    /** An error of the form (shown in the banner and under the new password), empty for none. */
    val H: MutableLiveData<String> = MutableLiveData("")
    /** The confirmation as typed. */
    val I: MutableLiveData<String> get() = confirmPassword
    /** The code was accepted for the next step: the password fields show. */
    val T: MutableLiveData<Boolean> = MutableLiveData(false)
    /** The rule the new password misses (null when it meets them all) and the service's refusal. */
    val L: MutableLiveData<String?> = MutableLiveData()
    val K: MutableLiveData<String?> = MutableLiveData()
    /** The banner: an error, a success, a warning; P hides it (the code is typed again). */
    val N: MediatorLiveData<String> = MediatorLiveData<String>().apply {
        addSource(validationError) { if (it == true) value = application.getString(R.string.new_password_error_code) }
        addSource(errorsAvailable) { if (it == true) value = application.getString(R.string.new_password_error_send) }
    }
    val M: MutableLiveData<String> = MutableLiveData()
    val O: MediatorLiveData<String> = MediatorLiveData<String>().apply {
        addSource(networkError) { if (it == true) value = application.getString(R.string.create_account_network_error) }
    }
    val P: MutableLiveData<String> get() = otp
    /** Whether the new password can be sent, and whether it meets the rules. */
    val Q: MediatorLiveData<Boolean> = MediatorLiveData(false)
    /** Whether the new password meets the rules (the screen reads it as R). */
    val passwordRulesMet: MutableLiveData<Boolean> get() = passwordValid
    /** The form's last check (the screen's validatePasswords). */
    val S: MutableLiveData<Boolean> = MutableLiveData(false)

    /** Create-password screen: the form may be sent (false while it is being sent). */
    val formValid: MediatorLiveData<Boolean> = MediatorLiveData(true)
    /** true: the login session was refused, back to the step before. */
    val navigationEvent: MutableLiveData<Boolean> get() = validationError
    val successState: MutableLiveData<UserProfile> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val pendingRequest: MediatorLiveData<Int> = MediatorLiveData(0)
    val passwordState: MutableLiveData<String> get() = newPassword
    /** The two passwords differ. */
    val visibilityState: MediatorLiveData<Boolean> = MediatorLiveData(false)
    val confirmState: MutableLiveData<UserProfile> get() = successState
    val submitEnabled: MutableLiveData<Boolean> = MutableLiveData(false)

    /** Alternative login, create-password screen: the user the password is for, and its form's values. */
    var data: UserProfile?
        get() = user
        set(value) {
            user = value
        }
    val passwordTalkbackChangeEnable: MutableLiveData<String> get() = newPassword
    val oldPasswordTalkback: MutableLiveData<String> get() = confirmPassword
    /** The new password meets the rules; the form may be sent (canCreate). */
    val enableButton: MutableLiveData<Boolean> get() = passwordValid
    val enableTextView: MutableLiveData<Boolean> get() = submitEnabled
    val canCreate: MutableLiveData<Boolean> get() = submitEnabled
    /** The password was saved: the user whose session opened. */
    val validNewPassword: MutableLiveData<UserProfile> get() = successState
    /** The password fields show; the password shows as typed. */
    val mostrar: MutableLiveData<Boolean> get() = T
    val mostrarContrasea: MutableLiveData<Boolean> get() = passwordVisible
    /** The login session (or code) was refused. */
    val validatePassword: MutableLiveData<Boolean> get() = validationError
    /** The rule the new password misses (null when it meets them). */
    val passwordTalkback: MutableLiveData<String?> get() = L
    /** The password is being sent. */
    val validatePassTalkback: MutableLiveData<Boolean> get() = isLoading

    /** Alternative login, new-password screen: terms accepted, and whether the form may be sent. */
    val termsAccepted: MutableLiveData<Boolean> = MutableLiveData(false)
    val isFormValid: MutableLiveData<Boolean> = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = isLoading
    val showProgress: LiveData<Boolean> get() = isLoading
    /** The rule the new password misses, for its field ("PASS:" and the rule). */
    val error: LiveData<String?> = L.map { rule -> rule?.let { "PASS: $it" } }
    /** Checks the typed password against the rules while observed: message gets the rule it misses, "" when it meets them. */
    val passwordRules: MediatorLiveData<String> = MediatorLiveData<String>().apply {
        val check = { _: String? ->
            val rule = if (PASSWORD_RULE.matches(newPassword.value.orEmpty())) "" else application.getString(R.string.new_password_rule)
            value = rule
            message.value = rule
        }
        addSource(newPassword) { check(it) }
        addSource(confirmPassword) { check(it) }
    }
    /** Why the new password was refused (null until then). */
    val success: MediatorLiveData<String?> = MediatorLiveData<String?>(null).apply {
        addSource(validationError) { if (it == true) value = application.getString(R.string.new_password_error_code) }
        addSource(errorMessage) { if (!it.isNullOrEmpty()) value = it }
        addSource(networkError) { if (it == true) value = application.getString(R.string.create_account_network_error) }
    }
    /** The new password was saved (null: no message to show). */
    val passwordChanged: MediatorLiveData<String?> = MediatorLiveData<String?>().apply {
        addSource(successState) { value = null }
    }

    /** Alternative login, new-password screen: the login session it was opened with; a fresh form. */
    fun initialize(vssCookie: String) {
        setVssCookie(vssCookie)
        validationError.value = null
        H.value = ""
    }

    fun validatePasswords(): Boolean = passwordsMatch()

    init {
        val check = { _: String? ->
            val typed = newPassword.value.orEmpty()
            password.value = typed
            validatePasswordLength()
            passwordValid.value = PASSWORD_RULE.matches(typed)
            L.value = if (typed.isEmpty() || passwordValid.value == true) null else application.getString(R.string.new_password_rule)
            visibilityState.value = confirmPassword.value.orEmpty().isNotEmpty() && !passwordsMatch()
            Q.value = T.value == true && passwordValid.value == true && passwordsMatch()
        }
        for (form in listOf(visibilityState, Q)) {
            form.addSource(newPassword) { check(it) }
            form.addSource(confirmPassword) { check(it) }
            form.addSource(T) { check(null) }
        }
        // A refused password ends the request.
        pendingRequest.addSource(validationError) { if (it == true) pendingRequest.value = 0 }
        formValid.addSource(validationError) { if (it == true) formValid.value = true }
    }

    fun setVssCookie(cookie: String) {
        vssCookie = cookie
        if (email.value.isNullOrEmpty()) {
            email.value = SharedPreferenceUtils.getProfile(application)?.email
                ?: SharedPreferenceUtils.getUserIdentifier(application)
        }
    }

    /** "Next": with the code typed, the password fields show. */
    fun onNextClicked(fragment: Any) {
        if (otp.value.orEmpty().length < 6) {
            H.value = application.getString(R.string.new_password_error_code_length)
        } else {
            H.value = ""
            T.value = true
        }
    }

    /** Sends the new password with the code the user typed. */
    fun changePassword() {
        when {
            !passwordsMatch() -> H.value = application.getString(R.string.new_password_error_mismatch)
            passwordValid.value != true -> H.value = application.getString(R.string.new_password_rule)
            else -> {
                H.value = ""
                validatePasswordOtp()
            }
        }
    }

    /** Sets the first password, proved by the login session the code was checked in. */
    fun setPassword() {
        otp.value = vssCookie
        formValid.value = false
        pendingRequest.value = 1
        validatePasswordOtp()
    }

    fun arePasswordsEqual(): Boolean = passwordsMatch()

    /** Opens the session of the login the new password gave, then the home. */
    fun saveSession(viewModel: NewPasswordViewModel, sessionData: SessionData) {
        SessionStarter.start(application, sessionData.authCookieValue, sessionData.sessionValue, { profile ->
            updateLocalOrderFormClientProfileDataUseCase.update(application, profile)
            isLoading.value = false
            pendingRequest.value = 0
            M.value = application.getString(R.string.new_password_saved)
            successState.value = profile
            SessionStarter.openHome(application, profile)
        }, { errors ->
            isLoading.value = false
            pendingRequest.value = 0
            formValid.value = true
            errorMessage.value = errors.firstOrNull()?.message ?: application.getString(R.string.login_error_session)
        })
    }

    companion object {
        /** 8 or more characters, with a digit, an upper-case and a lower-case letter, no spaces. */
        private val PASSWORD_RULE = Regex("(?=.*\\d)(?=.*[A-Z])(?=.*[a-z])\\S{8,}")
    }

    fun clearErrors() {
        hasError.postValue(null)
        isLoading.postValue(null)
        errorCode.postValue(null)
    }

    fun onSendOtpFailure(errors: List<ServiceError>) {
        errorsAvailable.value = true
        isLoading.value = false
    }

    fun clearValidationError() {
        this.validationError.postValue(null)
    }

    fun clearOtpError() {
        this.errorsAvailable.postValue(null)
    }

    fun otpInfoText(): String = application.getText(R.string.otp_informacion_otp).toString() + "<b> " + email.value.orEmpty() + "</b>"
    fun passwordInfoText(): String = application.getText(R.string.text_code_new_password).toString() + "<b> " + email.value.orEmpty() + "</b>"
    fun hideLoading() { isLoading.value = false }

    fun passwordsMatch(): Boolean = newPassword.value.orEmpty() == confirmPassword.value.orEmpty()

    fun updateOtp(value: String) {
        otp.value = value
    }

    override fun setScreen(screen: Screen){
        screenManager.screen = screen
    }

    override fun buildErrorReport(
        serviceName: String?,
        errors: List<ServiceError>,
        detail: String?,
        errorCode: String?,
        screen: Screen?
    ): String = screenManager.buildErrorReport(serviceName, errors, detail, errorCode, screen)

    fun validatePasswordLength(){
        if(password.value.orEmpty().isEmpty() || password.value.orEmpty().length < 6){
            passwordValid.value = false
        } else {
            passwordValid.value = true
        }
    }

    fun sendOtp() {
        val context = application
        if (NetworkChecker.isNetworkAvailable(context)) {
            isLoading.value = true
            launch {
                securityRepository.createPasswordOtp(
                    Environment.PROD,
                    "exito",
                    email.value.orEmpty(),
                    success = {
                        otp.value = ""
                        otpSent.value = true
                        isLoading.value = false
                    },
                    failure = {
                        CoroutineResultHelper.recordError(
                            buildErrorReport("createPasswordOtp", it),
                            Firebase.crashlytics
                        )
                        onSendOtpFailure(it)
                    })

            }
        } else {
            networkError.value = true
            CoroutineResultHelper.recordError(buildErrorReport(errorCode = "NETWORK_ERROR"), Firebase.crashlytics)
        }
    }

    fun validatePasswordOtp() {
        val context = application
        if (NetworkChecker.isNetworkAvailable(context)) {
            isLoading.value = true
            launch {
                val request = ValidatePasswordOtpRequest(
                    otp = otp.value.orEmpty(),
                    userName = email.value.orEmpty(),
                    confirmPassword = newPassword.value.orEmpty(),
                    newPassword = password.value.orEmpty()
                )

                val onSuccess: (ValidateAuthOtpModel) -> Unit = {
                    SharedPreferenceUtils.setLoggedIn(context, true)
                    val user = AuthModel(
                        authStatus = it.token,
                        authCookie = AuthCookieModel(it.cookie.name, it.cookie.value),
                        expiresIn = it.expiresIn,
                        userId = it.tokenType,
                        cookie = it.scope
                    )
                    SharedPreferenceUtils.saveAuthModel(user, context)
                    if(NetworkChecker.isNetworkAvailable(context)) {
                        val authModel = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("user", "").let {
                            if (it.isNullOrEmpty()) {
                                null
                            } else {
                                Gson().fromJson(it, AuthModel::class.java)
                            }
                        }
                        val orderFormId = authModel?.authCookie?.value.orEmpty()
                        val cookie = authModel?.cookie.orEmpty()
                        val sessionData = SessionData(orderFormId, cookie, Coroutines.readSessionValue(application) ?: "")

                        this@NewPasswordViewModel.launch {
                            saveSession(this@NewPasswordViewModel, sessionData)
                        }
                    } else {
                        isLoading.value = false
                        pendingRequest.value = 0
                        formValid.value = true
                        networkError.value = true
                        CoroutineResultHelper.recordError(buildErrorReport(errorCode = "NETWORK_ERROR"), Firebase.crashlytics)
                    }
                }

                val onError: (List<ServiceError>) -> Unit = {
                    CoroutineResultHelper.recordError(
                        buildErrorReport("validatePasswordOTP", it),
                        Firebase.crashlytics
                    )
                    validationError.value = true
                    isLoading.value = false
                }
                securityRepository.validatePasswordOTP(
                    Environment.PROD,
                    "exito",
                    request,
                    onSuccess,
                    onError
                )
            }
        } else {
            networkError.value = true
            CoroutineResultHelper.recordError(buildErrorReport(errorCode = "NETWORK_ERROR"), Firebase.crashlytics)
            pendingRequest.value = 0
            formValid.value = true
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + appCoroutineContext

    override fun onCleared() {
        coroutineContext.cancel()
    }
}
