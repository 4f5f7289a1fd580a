package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.syverio.appcompania.models.authentication.AuthModel
import com.syverio.appcompania.models.authentication.ProfileInfo
import com.google.firebase.ktx.Firebase
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.AppTokens
import unnamed.AppTokensParameters
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.ErrorReporterImpl
import unnamed.LogoutRequest
import unnamed.NavigationHelper
import unnamed.NetworkChecker
import unnamed.Screen
import unnamed.ServiceError
import unnamed.SetLocalOrderFormIdUseCase
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.UpdateProfileUseCase
import unnamed.UpdateUserDataRequest
import unnamed.UserProfile
import unnamed.captureError

class CreateAndUpdateAccountViewModel(
    var app: Application,
    val setLocalOrderFormIdUseCase: SetLocalOrderFormIdUseCase,
    val updateLocalOrderFormClientProfileDataUseCase: UpdateProfileUseCase
) : AndroidViewModel(app), CoroutineScope, ErrorReporter {

    /**
     * All ErrorReporter calls in this class are passed on to this instance.
     */
    private val errorReporter = ErrorReporterImpl()

    /*
       Flow step
        0 -> Initial step
        1 -> Edit profile step
     */

    var flowStep: Int = 0

    override fun onCleared() {
        // After this cancel, later launch calls start already cancelled, so no callback reaches
        // LiveData once the ViewModel is gone.
        coroutineContext.cancel()
    }

    fun clearPendingState() {
        // postValue can be called from any thread. The null values are applied later on the main
        // thread, not at once.
        errorMessage.postValue(null)
        isLoading.postValue(null)
        message.postValue(null)
    }

    fun onValidationErrors(errors: List<ServiceError>) {
        hasErrors.setValue(true)
        isLoading.setValue(false)
    }

    fun buildProfileInfo(): ProfileInfo {
        // Fields that were never set are sent as empty strings rather than null.
        return ProfileInfo(
            firstName.value.orEmpty(), lastName.value.orEmpty(),
            documentNumber.value.orEmpty(), phone.value.orEmpty(),
            countryCode.value.orEmpty(), address.value.orEmpty(),
            city.value.orEmpty(), department.value.orEmpty(),
            neighborhood.value.orEmpty())
    }

    override fun setScreen(screen: Screen) {
        errorReporter.setScreen(screen)
    }

    fun logOut() {
        if (NetworkChecker.isNetworkAvailable(app)) {
            isLoading.setValue(true)
            // Resets the stored cart count before the session ends.
            StorageDataHelper(app).save("cartItemsNumber", "")
            val json = app.getSharedPreferences(
                "data",
                Context.MODE_PRIVATE
            ).getString("user", "")
            val authModel: AuthModel? =
                if (json.isNullOrEmpty()) null else Gson().fromJson(json, AuthModel::class.java)
            val cookie = authModel?.cookie
            if (cookie == null) {
                onLogOutSuccess()
                return
            }
            launch {
                securityRepository.logOut(Environment.PROD, "exito", LogoutRequest(cookie),
                    { onLogOutSuccess() },
                    { errors ->
                        this@CreateAndUpdateAccountViewModel.launch {
                            onLogOutSuccess()
                            resolveMessage("logOut", errors).captureError(Firebase.crashlytics)
                        }
                    }
                )
            }
        }else{
            networkError.setValue(true)
            resolveMessage(code = "NETWORK_ERROR").captureError(Firebase.crashlytics)
        }
    }

    fun onLogOutSuccess() {
        SharedPreferenceUtils.clear(app)
        isLoading.setValue(false)
        logoutDone.setValue(true)
    }

    var countryCode = MutableLiveData("C.C")
    var phone = MutableLiveData<String>()
    var lastName = MutableLiveData<String>()
    var documentNumber = MutableLiveData<String>()
    var firstName = MutableLiveData<String>()
    var address = MutableLiveData<String>()
    var city = MutableLiveData<String>()
    var department = MutableLiveData<String>()
    var neighborhood = MutableLiveData<String>()

    var isEditing = MutableLiveData<Boolean>(false)

    var isRegistered = MutableLiveData<Boolean>(false)

    var isAccepted = MutableLiveData<Boolean>(false)

    val isLoading = MutableLiveData<Boolean?>(null)

    val errorMessage = MutableLiveData<Boolean?>()

    val logoutDone = MutableLiveData<Boolean?>()

    val message = MutableLiveData<Boolean?>()

    val statusMessage = MutableLiveData<String>()

    val hasErrors = MutableLiveData<Boolean>()

    var networkError = MutableLiveData<Boolean>(false)

    val sessionToken = MutableLiveData<String?>(null)

    var securityRepository = SecurityRepository()
    var profileRepository = ProfileRepository()

    override val coroutineContext: CoroutineContext
        get() {
            // A new context is built on every access, but it always carries the same job, so
            // cancelling it in onCleared stops every coroutine this class launched.
            return Dispatchers.Main + dispatcher
        }

    override fun resolveMessage(
        message: String?,
        errors: List<ServiceError>,
        fileName: String?,
        code: String?,
        screen: Screen?
    ): String {
        return errorReporter.resolveMessage(message, errors, fileName, code, screen)
    }


    /**
     * A SupervisorJob keeps one failed launch from cancelling the others. The coroutineContext
     * getter reads this field only when called, so declaring it below the getter still works.
     */
    private val dispatcher = SupervisorJob()

    fun saveAccount() {

        // flowStep 0 creates the account and 1 updates it. Any other value does nothing.
        if (flowStep == 0){
            isLoading.setValue(true)
            if (NetworkChecker.isNetworkAvailable(app)){
                launch {
                    createAccount()
                }
            }else{
                networkError.setValue(true)
                isLoading.setValue(false)
                resolveMessage(code = "NETWORK_ERROR").captureError(Firebase.crashlytics)
            }
        }else if(flowStep==1){
            isLoading.setValue(true)
            val tokens = SharedPreferenceUtils.getTokens(app, 1)
            // Without tokens no update request is sent, and loading is turned off so the screen
            // does not stay busy.
            if (tokens != null) {
                if (NetworkChecker.isNetworkAvailable(app)){
                    launch {
                        updateAccount(tokens)
                    }
                }else{
                    networkError.setValue(true)
                    isLoading.setValue(false)
                    resolveMessage(code = "NETWORK_ERROR").captureError(Firebase.crashlytics)
                }
            }else{
                isLoading.setValue(false)
            }
        }
    }

    /** Whether every field of the form holds a valid value, as the screen last checked. */
    val isSubmitEnabled = MutableLiveData<Boolean>(false)

    /** The alternative login's account form: the same submit state, and what the service answered. */
    val submitEnabled: MutableLiveData<Boolean> get() = isSubmitEnabled
    /** The account was saved, in flow 0 (created) or flow 1 (updated). */
    val accountCreated: LiveData<Boolean> = message.map { it == true && flowStep == 0 }
    val accountUpdated: LiveData<Boolean> = message.map { it == true && flowStep == 1 }
    /** The form could not be sent (no app tokens). */
    val serviceError: MutableLiveData<Boolean?> get() = errorMessage
    /** The service refused the data because an account already has this phone, document or email. */
    val phoneExists: LiveData<Boolean> = statusMessage.map { it.contains("celular", ignoreCase = true) }
    val documentExists: LiveData<Boolean> = statusMessage.map { it.contains("documento", ignoreCase = true) }
    val emailExists: LiveData<Boolean> = statusMessage.map { it.contains("correo", ignoreCase = true) }

    override fun getErrorMessage(
        errorCode: String?,
        errors: List<ServiceError>,
        errorMessage: String?,
        correlatedErrorIds: String?,
        additionalErrorScreen: Screen?
    ): String {
        return errorReporter.getErrorMessage(errorCode, errors, errorMessage, correlatedErrorIds, additionalErrorScreen)
    }

    /**
     * Flow 0: registers the account. There is no user session yet, so the form's data is sent with
     * the app's tokens; a visitor who has none yet gets them from the security service first (they
     * are not stored: they open no session). Without them nothing is sent and the form reports an
     * error.
     */
    fun createAccount() {
        val tokens = SharedPreferenceUtils.getAppTokens(app)
        if (tokens != null) {
            sendUserData("createAccount", tokens)
            return
        }
        securityRepository.getAppTokens(Environment.PROD, "exito", AppTokensParameters(), { response ->
            val appTokens = response.value
            if (response.errors.isEmpty() && appTokens != null) {
                sendUserData("createAccount", appTokens)
            } else {
                onCreateAccountFailed(response.errors)
            }
        }, { errors ->
            // Failures arrive on the request's IO thread.
            launch { onCreateAccountFailed(errors) }
        })
    }

    private fun onCreateAccountFailed(errors: List<ServiceError>) {
        statusMessage.setValue("")
        isLoading.setValue(false)
        errorMessage.setValue(true)
        resolveMessage("createAccount", errors, code = "NO_APP_TOKENS").captureError(Firebase.crashlytics)
    }

    /** Flow 1: completes the stored profile of the signed-in user with the form's data. */
    fun updateAccount(tokens: AppTokens) {
        sendUserData("updateAccount", tokens)
    }

    /**
     * The form's data as the profile service takes it. The view model keeps the document type in
     * countryCode, the document number in phone, the email in documentNumber, the phone in address
     * and the birth date as day (city), month (department) and year (neighborhood).
     */
    fun buildUpdateUserDataRequest(): UpdateUserDataRequest {
        val info = buildProfileInfo()
        val birthDate = if (info.city.isNotEmpty() && info.department.isNotEmpty() && info.neighborhood.isNotEmpty()) {
            "${info.neighborhood}-${info.department}-${info.city}T00:00:00Z"
        } else {
            null
        }
        return UpdateUserDataRequest(
            firstName = info.firstName.trim(),
            lastName = info.lastName.trim(),
            email = info.documentNumber.trim(),
            documentType = info.countryCode,
            documentNumber = info.phone.trim(),
            phone = info.address.trim(),
            birthDate = birthDate
        )
    }

    private fun sendUserData(pointOfError: String, tokens: AppTokens) {
        profileRepository.updateUserData(
            Environment.PROD, buildUpdateUserDataRequest(), tokens.iaccessToken, tokens.accessToken, "exito",
            { profile ->
                // An answer with errors instead of a profile decodes to a profile without id.
                if (profile?.id.isNullOrEmpty()) {
                    statusMessage.setValue("")
                    onValidationErrors(emptyList())
                } else {
                    onAccountSaved(profile)
                }
            },
            { errors ->
                // A failed request reports from the IO thread, so the state is set back on Main.
                val serviceErrors = errors.orEmpty().filterNotNull()
                launch {
                    statusMessage.setValue(serviceErrors.firstOrNull()?.message.orEmpty())
                    onValidationErrors(serviceErrors)
                    resolveMessage(pointOfError, serviceErrors).captureError(Firebase.crashlytics)
                }
            }
        )
    }

    /**
     * The saved profile becomes the stored one (JSON under "profile") and the local order form's
     * client data. In flow 1 the user's session starts with it.
     */
    fun onAccountSaved(profile: UserProfile?) {
        if (profile != null) {
            app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("profile", Gson().toJson(profile)).apply()
            updateLocalOrderFormClientProfileDataUseCase.update(app, profile)
            if (flowStep == 1) {
                NavigationHelper.startUserSession(profile, app)
            }
        }
        isLoading.setValue(false)
        message.setValue(true)
    }
}
