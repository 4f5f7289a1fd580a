package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import com.syverio.appcompania.R
import com.syverio.appcompania.models.authentication.AuthCookieModel
import com.syverio.appcompania.models.authentication.AuthModel
import com.syverio.appcompania.models.authentication.ProfileInfo
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.CoroutineContext
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.AppCoroutineContext
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CoroutineResultHelper
import unnamed.CoroutineScope2
import unnamed.CoroutineScopeUtils
import unnamed.Coroutines
import unnamed.Dispatchers2
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.JobFactory
import unnamed.JsonCodec
import unnamed.MutableLiveData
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
): BaseViewModel(app), CoroutineScope2, ErrorReporter {

    private val screenManager: ScreenManager = ScreenManager()
    private val application: Application = app
    private val appCoroutineContext: AppCoroutineContext = JobFactory.newJob()

    var email: MutableLiveData<String> = MutableLiveData()
    var newPassword: MutableLiveData<String> = MutableLiveData()
    var confirmPassword: MutableLiveData<String> = MutableLiveData()
    private var password: MutableLiveData<String> = MutableLiveData("")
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
    private val message = MutableLiveData<String>(null)

    private var securityRepository: SecurityRepository = SecurityRepository()
    private var profileRepository: ProfileRepository = ProfileRepository().apply {
        setupCache(CacheConfig(app))
    }

    var profileInfo: ProfileInfo? = null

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
            Coroutines.launch(this) {
                securityRepository.createPasswordOtp(
                    Environment.PROD,
                    "exito",
                    email.value.orEmpty(),
                    onSuccess = {
                        otp.value = it.code
                        otpSent.value = true
                        isLoading.value = false
                    },
                    onError = {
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
            Coroutines.launch(this) {
                val request = ValidatePasswordOtpRequest(
                    otp = otp.value.orEmpty(),
                    userName = email.value.orEmpty(),
                    confirmPassword = newPassword.value.orEmpty(),
                    newPassword = password.value.orEmpty()
                )

                val onSuccess: (ValidateAuthOtpModel) -> Unit = {
                    SharedPreferenceUtils.setLoggedIn(context, true)
                    val user = AuthModel(
                        accessToken = it.token,
                        authCookie = AuthCookieModel(it.cookie.name, it.cookie.value),
                        expiresIn = it.expiresIn,
                        tokenType = it.tokenType,
                        scope = it.scope
                    )
                    SharedPreferenceUtils.saveAuthModel(user, context)
                    if(NetworkChecker.isNetworkAvailable(context)) {
                        val authModel = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("user", "").let {
                            if (it.isNullOrEmpty()) {
                                null
                            } else {
                                JsonCodec.fromJson(it, AuthModel::class.java)
                            }
                        }
                        val orderFormId = authModel?.authCookie?.value.orEmpty()
                        val cookie = authModel?.cookie.orEmpty()
                        val sessionData = SessionData(orderFormId, cookie, Coroutines.readSessionValue(application) ?: "")

                        Coroutines.launch(this@NewPasswordViewModel) {
                            saveSession(this@NewPasswordViewModel, sessionData)
                        }
                    } else {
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
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers2.dispatcher + appCoroutineContext

    override fun onCleared() {
        CoroutineScopeUtils.cancel(coroutineContext)
    }
}
