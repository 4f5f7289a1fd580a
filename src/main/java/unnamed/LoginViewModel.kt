package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.LoginFragmentDirections
import repository.security.SecurityRepository

/**
 * The login screen: the user types an email, phone or document. A phone or document gets a
 * one-time code (generateOTP) and goes on to the code screen; an email goes on to its password.
 */
class LoginViewModel(app: Application) : BaseViewModel2(app), ErrorReporter by ScreenManager() {
    private val application = app
    val securityRepository = SecurityRepository()

    /** What the user typed: email, phone or document. */
    val email = MutableLiveData("")
    /** The user the code went to. */
    val profileUser = MutableLiveData<UserProfile>()
    /** Where the screen goes next. */
    val profileState = MutableLiveData<Event<NavDirections>>()
    val loading = MutableLiveData(false)
    val error = MutableLiveData<Event<String>>()
    /** Requests running. */
    val quantity = MutableLiveData(0)

    fun login() {
        val identifier = email.value.orEmpty().trim()
        when {
            identifier.isEmpty() -> error.value = Event(application.getString(R.string.login_error_empty))
            identifier.contains('@') -> {
                SharedPreferenceUtils.saveUserIdentifier(identifier, application)
                profileState.value = Event(LoginFragmentDirections.actionLoginFragmentToLoginWithPasswordFragment())
            }
            !NetworkChecker.isNetworkAvailable(application) ->
                error.value = Event(application.getString(R.string.create_account_network_error))
            else -> sendCode(identifier)
        }
    }

    private fun sendCode(identifier: String) {
        loading.value = true
        quantity.value = 1
        securityRepository.generateOTP(Environment.PROD, "exito", identifier, { sent ->
            loading.value = false
            quantity.value = 0
            profileUser.value = if (identifier.startsWith("3")) UserProfile(phone = identifier) else UserProfile(documentNumber = identifier)
            profileState.value = Event(LoginFragmentDirections.actionLoginFragmentToCodeOtpFragment(sent.reference, identifier))
        }, { errors ->
            // Errors of the request itself arrive on its background thread.
            logError(buildErrorLog("generateOTP", errors), com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance())
            loading.postValue(false)
            quantity.postValue(0)
            error.postValue(Event(errors.firstOrNull()?.message ?: application.getString(R.string.login_error_code_not_sent)))
        })
    }

    fun goToRegister() {
        profileState.value = Event(LoginFragmentDirections.actionLoginFragmentToCreateAccountFragment())
    }
}
