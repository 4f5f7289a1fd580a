package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.authentication.AuthCookieModel
import com.syverio.appcompania.models.authentication.AuthModel

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import repository.profile.ProfileRepository
import repository.security.SecurityRepository

import androidx.lifecycle.Observer
import unnamed.AlternativeLoginFlow
import unnamed.BaseViewModel2
import unnamed.CacheConfig
import unnamed.ClientProfileData
import unnamed.ContextStringUtil
import unnamed.Coroutines
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.NetworkChecker
import unnamed.ScreenManager
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UpdateProfileUseCase
import unnamed.ValidateOtpBody
import unnamed.cancelContext
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import unnamed.logError

class CodeOtpViewModel(
    app: Application,
    val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
) : BaseViewModel2(app), CoroutineScope, ErrorReporter by ScreenManager() {

    private val application: Application = app
    val appCoroutineContext = Job()
    //input
    var contact = MutableLiveData<String>()
    //errors
    val isLoading = MutableLiveData<Boolean>(null)
    val sendErrorMessage = MutableLiveData<Boolean>()
    val validateErrorMessage = MutableLiveData<Boolean>()
    val validateOtpError = MutableLiveData<Boolean>()
    val sendOtpError = MutableLiveData<Boolean>()
    var networkError = MutableLiveData<Boolean>(false)
    //for validate phone
    var otpInput = MutableLiveData<String>("")
    var canSubmit = MutableLiveData<Boolean>(false)
    //response to the UI
    val otpSent = MutableLiveData<Boolean>()
    var otpReference = MutableLiveData<String>()

    /** The login session the code was sent in: the reference validateOTP sends back. */
    val vssCookie get() = otpReference
    /** The phone or document the code was sent for. */
    val userIdentifier get() = contact
    /** The code check: running (loading), refused code, no connection, the login to open a session for. */
    val codeState get() = isLoading
    val codeResult get() = validateOtpError
    val codeError get() = networkError
    val codeSuccess get() = updateLocalOrderFormClientProfileDataUseCase.pendingLogins
    /** The code as the user types it. */
    val codeEvent get() = otpInput
    /** The resend: a new code went out, its new reference, or it could not be sent. */
    val resendState get() = otpSent
    val resendResult get() = otpReference
    val resendError get() = sendOtpError

    /** Alternative login's code screen: the login session the code was sent in (the reference validateOTP sends back). */
    val validateForm get() = otpReference
    /** How the alternative login came to the code: the cellphone it went to, which the code is checked for. */
    val flow = MutableLiveData<AlternativeLoginFlow>()
    /** The code sent by SMS: a new one went out, as typed, whether it can be sent, refused. */
    val btShowOtpDialog get() = otpSent
    val cnPhoneOtp get() = otpInput
    val otpPhoneContinueEnabled get() = canSubmit
    val otpPhoneHasError get() = validateOtpError
    /** A request is running. */
    val loadDialog get() = isLoading
    /** The code was accepted: the login whose session is to open. */
    val btShowOtpMailDialog get() = updateLocalOrderFormClientProfileDataUseCase.pendingLogins
    /** Where the code went, and whether another code may be asked for (not while a request runs). */
    val cnMailOtp get() = contact
    val otpMailContinueEnabled = MutableLiveData<Boolean>(true)

    init {
        flow.observeForever(Observer<AlternativeLoginFlow?> { contact.setValue(it?.cellphone) })
        isLoading.observeForever(Observer<Boolean?> { otpMailContinueEnabled.setValue(it != true) })
    }

    /**
     * Only resets these three. sendOtpError, validateOtpError and networkError keep their values.
     */
    fun clearErrors() {
        sendErrorMessage.postValue(null)
        isLoading.postValue(null)
        validateErrorMessage.postValue(null)
    }

    var securityRepository = SecurityRepository()
    var profileRepository = ProfileRepository()

    // send error message
    fun onSendOtpError(errors: List<ServiceError>) {
        sendOtpError.setValue(true)
        isLoading.setValue(false)
    }

    /**
     * The cache is configured before any profile request can run.
     */
    init {
        profileRepository.setupCache(CacheConfig(app))
    }

    /**
     * Send public OTP from a MobileNumber
     */
    fun sendOTP() {
        isLoading.setValue(true)
        // A missing contact sends an empty phone number.
        val phone = contact.getValue() ?: ""
        if (NetworkChecker.isConnected(application)) {
            launch {
                securityRepository.generateOTP(
                    Environment.PROD,
                    "exito",
                    phone,
                    { response ->
                        otpReference.setValue(response.reference)
                        otpSent.setValue(true)
                        isLoading.setValue(false)
                    },
                    { errors ->
                        logError(buildErrorLog("generateOTP", errors), Firebase.crashlytics)
                        onSendOtpError(errors)
                    }
                )
            }
        } else {
            networkError.setValue(true)
            isLoading.setValue(false)
        }
    }

    fun validateOTP() {
        val params = Bundle().also {
            it.putString("event_name", "form_send")
            it.putString("action", "send")
            it.putString("element", "confirmar")
            it.putString("form_name", "ingresar con código de acceso")
            it.putString("form_field", "código de confirmación")
            it.putString("section", "código de confirmación")
            it.putString("origin", "app")
        }

        // Logged before the connectivity check, so the event is recorded even when no validation
        // request is made.
        FirebaseAnalytics.getInstance(application).logEvent("form_send", params)
        isLoading.setValue(true)
        val phone = contact.getValue() ?: ""
        val otp = otpInput.getValue() ?: ""
        // The reference comes from a successful sendOTP. Without one, an empty reference is sent.
        val norf = otpReference.getValue() ?: ""
        val validateOTPPublicBody = ValidateOtpBody(phone, otp, norf)
        if (NetworkChecker.isConnected(application)) {
            launch {
                securityRepository.validateOTP(
                    Environment.PROD,
                    "exito",
                    validateOTPPublicBody,
                    { authCookie ->
                        SharedPreferenceUtils.apply {
                            // The logged-in flag and auth model are stored before the profile
                            // update, so the session persists whatever that update's outcome.
                            setLoggedIn(application, true)
                            saveAuthModel(
                                AuthModel(authCookie.authStatus,
                                    AuthCookieModel(authCookie.authCookie.name, authCookie.authCookie.value),
                                    authCookie.expiresIn,
                                    authCookie.userId,
                                    authCookie.token
                                ), application
                            )
                        }
                        // Read back the stored session to build the profile data request
                        val user =
                            application.getSharedPreferences("data", Context.MODE_PRIVATE).getString("user", "") ?: ""
                        // An empty stored "user" value yields a null model, so the profile request
                        // is built with empty cookie strings rather than failing.
                        val authModel = if (user.isNullOrEmpty()) null else Gson().fromJson(user, AuthModel::class.java)
                        val profileData = ClientProfileData(
                            authModel?.authCookie?.value ?: "",
                            authModel?.cookie ?: "",
                            ContextStringUtil.getOrderFormId(application) ?: ""
                        )
                        // Connectivity is checked again because the profile update is a second
                        // request made after validation. Offline here, the session stays saved and
                        // only the profile update is skipped.
                        if (NetworkChecker.isConnected(application)) {
                            this@CodeOtpViewModel.launch { updateLocalOrderFormClientProfileDataUseCase(profileData) }
                        } else {
                            networkError.setValue(true)
                        }
                    },
                    { errors ->
                        logError(buildErrorLog("validateOTP", errors), Firebase.crashlytics)
                        validateOtpError.setValue(true)
                        isLoading.setValue(false)
                    }
                )
            }
        } else {
            logError(buildErrorLog(code = "NETWORK_ERROR"), Firebase.crashlytics)
            networkError.setValue(true)
            isLoading.setValue(false)
        }
    }

    fun getOtpInfoText() = "${application.getText(R.string.otp_informacion_otp)}<b> ${contact.getValue() ?: ""}</b>"

    /**
     * Only the minimum length is enforced: "12345" fails, "123456" and "1234567" pass.
     */
    fun isCodeValid() = otpInput.getValue().isNullOrEmpty().not() && (otpInput.getValue() ?: "").length >= 6

    /**
     * Launches run on the main dispatcher under this ViewModel's own job, so cancelling that job
     * stops every pending request.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + appCoroutineContext

    /**
     * Cancels OTP sending, validation and the profile update still in flight when the screen goes
     * away.
     */
    override fun onCleared() {
        cancelContext(coroutineContext)
    }
}
