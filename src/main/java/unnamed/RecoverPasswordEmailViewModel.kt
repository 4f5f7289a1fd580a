package unnamed

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import repository.security.SecurityRepository

/**
 * Password recovery, first step: the user's email gets a code to set a new password
 * (createPasswordOtp). The email is remembered for the next step.
 */
class RecoverPasswordEmailViewModel(app: Application) : BaseViewModel2(app), ErrorReporter by ScreenManager() {
    private val application = app
    val securityRepository = SecurityRepository()

    val email = MutableLiveData("")
    val errorMessage = MutableLiveData<String?>()
    /** The code went out: the login session it was sent in. */
    val emailSent = MutableLiveData<Event<String>>()
    /** The user the code went to. */
    val profileUser = MutableLiveData<UserProfile>()
    /** Whether the email looks valid (the send button takes taps). */
    val profileState = MutableLiveData(false)
    val loading = MutableLiveData(false)

    /** Alternative login's recovery screen: the code is being sent, to this email. */
    val sending: LiveData<Boolean> get() = loading
    val emailOtp: MutableLiveData<String> get() = email
    /** Messages shown once (the code could not be sent). */
    val toast = MutableLiveData<Event<String>>()
    /** Whether the email belongs to an account: false when it does not; null until known. */
    val result = MutableLiveData<Boolean?>()
    /** The code went to this email: the next step types it. */
    val navigate = MutableLiveData<Event<String>>()

    fun clearError() {
        errorMessage.value = null
        result.value = null
    }

    /** Sends the code to set a new password to the typed email, telling apart an email without account. */
    fun sendCode() {
        val address = email.value.orEmpty().trim()
        when {
            address.isEmpty() -> errorMessage.value = application.getString(R.string.recover_error_empty)
            !Patterns.EMAIL_ADDRESS.matcher(address).matches() ->
                errorMessage.value = application.getString(R.string.create_account_invalid_email)
            !NetworkChecker.isNetworkAvailable(application) ->
                toast.value = Event(application.getString(R.string.create_account_network_error))
            else -> {
                loading.value = true
                result.value = null
                securityRepository.createPasswordOtp(Environment.PROD, "exito", address, { sent ->
                    loading.value = false
                    SharedPreferenceUtils.saveUserIdentifier(address, application)
                    profileUser.value = UserProfile(email = address)
                    emailSent.value = Event(sent.reference)
                    navigate.value = Event(address)
                }, { errors ->
                    // Errors of the request itself arrive on its background thread.
                    loading.postValue(false)
                    if (errors.any { it.code == USER_NOT_FOUND }) {
                        result.postValue(false)
                    } else {
                        toast.postValue(Event(errors.firstOrNull()?.message ?: application.getString(R.string.error_generic)))
                    }
                })
            }
        }
    }

    companion object {
        /** The service's code for an email that belongs to no account. */
        const val USER_NOT_FOUND = "USER_NOT_FOUND"
    }

    fun onEmailChanged(value: String) {
        if (email.value != value) email.value = value
        errorMessage.value = null
        profileState.value = Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
    }

    fun sendEmail() {
        val address = email.value.orEmpty().trim()
        when {
            address.isEmpty() -> errorMessage.value = application.getString(R.string.recover_error_empty)
            !Patterns.EMAIL_ADDRESS.matcher(address).matches() ->
                errorMessage.value = application.getString(R.string.create_account_invalid_email)
            !NetworkChecker.isNetworkAvailable(application) ->
                errorMessage.value = application.getString(R.string.create_account_network_error)
            else -> {
                loading.value = true
                securityRepository.createPasswordOtp(Environment.PROD, "exito", address, { sent ->
                    loading.value = false
                    SharedPreferenceUtils.saveUserIdentifier(address, application)
                    profileUser.value = UserProfile(email = address)
                    emailSent.value = Event(sent.reference)
                }, { errors ->
                    loading.postValue(false)
                    errorMessage.postValue(errors.firstOrNull()?.message ?: application.getString(R.string.error_generic))
                })
            }
        }
    }
}
