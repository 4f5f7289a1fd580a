package unnamed

import android.app.Application
import android.util.Patterns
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
