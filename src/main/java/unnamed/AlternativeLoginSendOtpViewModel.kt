package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import repository.security.SecurityRepository

/**
 * The alternative login's first step: the user types a cellphone. It is checked (country code and
 * number), then the account it belongs to: the security service opens a login session
 * (enableLogin) and sends that account a one-time code in it (generateOTP), which it refuses for a
 * cellphone without account. The code screen follows with the session's reference.
 */
class AlternativeLoginSendOtpViewModel(app: Application) : BaseViewModel2(app), ErrorReporter by ScreenManager() {
    private val application = app
    val securityRepository = SecurityRepository()

    /** The country code chosen and the number typed. */
    val countryCode = MutableLiveData(DEFAULT_COUNTRY_CODE)
    val phone = MutableLiveData("")

    /** The number the account is looked up by: the national number for the home country, else the code's digits and the number. */
    var fullPhoneNumber: String = ""
        private set

    /** A number passed the checks: its account is looked up next. */
    val validatedPhone = MutableLiveData<String>()
    /** The country code or the number is not valid. */
    val countryCodeError = MutableLiveData<Event<Boolean>>()
    val inputPhoneError = MutableLiveData<Event<Boolean>>()
    /** The code went out: (cellphone, whether another number may be typed, whether it is another number than the last one a code went to). */
    val showOtpScreen = MutableLiveData<Triple<String, Boolean, Boolean?>>()
    /** The cellphone has no account, or the code could not be sent. */
    val accountExistenceError = MutableLiveData<Event<List<ServiceError>>>()
    val isLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = isLoading

    /** The login session the last code was sent in, and the number it went to. */
    var otpReference: String = ""
        private set
    private var lastCodePhone: String? = null
    /** A validated number not yet looked up (a screen shown again does not look it up twice). */
    private var pendingCheck = false
    /** showOtpScreen holds an answer not handled yet (a screen shown again does not handle it twice). */
    private var otpScreenPending = false

    /** The cellphone this device signed in with before, if any, is typed in already and kept. */
    private val storedPhone: String? = SharedPreferenceUtils.getUserIdentifier(app)?.takeIf { HOME_PHONE.matches(it) }
    val allowChangePhone: Boolean get() = storedPhone == null || phone.value.orEmpty().trim() != storedPhone

    init {
        if (storedPhone != null) phone.value = storedPhone
    }

    /** The country list: a code was chosen. */
    fun selectCountryCode(code: String) {
        countryCode.value = code
    }

    /** Checks the country code and the number; a valid number is published in validatedPhone. */
    fun validateCellphone(cellphone: String) {
        val code = countryCode.value.orEmpty()
        val number = cellphone.filter { it.isDigit() }
        when {
            !COUNTRY_CODE.matches(code) -> countryCodeError.value = Event(true)
            code == DEFAULT_COUNTRY_CODE && !HOME_PHONE.matches(number) -> inputPhoneError.value = Event(true)
            code != DEFAULT_COUNTRY_CODE && number.length !in 6..12 -> inputPhoneError.value = Event(true)
            else -> {
                fullPhoneNumber = if (code == DEFAULT_COUNTRY_CODE) number else code.drop(1) + number
                pendingCheck = true
                validatedPhone.value = fullPhoneNumber
            }
        }
    }

    /**
     * Looks up the account of cellphone by sending it a code. The same number a code already went
     * to is not sent another one: the screen offers to type the code already sent.
     */
    fun chekAccountExistance(cellphone: String) {
        if (!pendingCheck || cellphone.isEmpty()) return
        pendingCheck = false
        if (cellphone == lastCodePhone && otpReference.isNotEmpty()) {
            otpScreenPending = true
            showOtpScreen.value = Triple(cellphone, allowChangePhone, false)
            return
        }
        if (!NetworkChecker.isNetworkAvailable(application)) {
            accountExistenceError.value = Event(listOf(ServiceError(NETWORK_ERROR, application.getString(com.syverio.appcompania.R.string.create_account_network_error))))
            return
        }
        isLoading.value = true
        securityRepository.generateOTP(Environment.PROD, "exito", cellphone, { sent ->
            isLoading.value = false
            otpReference = sent.reference
            val changed = cellphone != lastCodePhone
            lastCodePhone = cellphone
            otpScreenPending = true
            showOtpScreen.value = Triple(cellphone, allowChangePhone, changed)
        }, { errors ->
            // Errors of the request itself arrive on its background thread.
            logError(buildErrorLog("generateOTP", errors), FirebaseCrashlytics.getInstance())
            isLoading.postValue(false)
            accountExistenceError.postValue(Event(errors))
        })
    }

    /** Whether showOtpScreen's answer is still to be handled; true only once. */
    fun takeOtpScreen(): Boolean {
        val pending = otpScreenPending
        otpScreenPending = false
        return pending
    }

    /** The code already sent to this number is typed next: the number is looked up again only when it changes. */
    fun forgetLastCode() {
        lastCodePhone = null
        otpReference = ""
    }

    companion object {
        const val DEFAULT_COUNTRY_CODE = "+57"
        const val NETWORK_ERROR = "NETWORK_ERROR"
        /** The country codes of the country list. */
        val COUNTRY_CODES = listOf("+57", "+1", "+34", "+52", "+58", "+593", "+51")
        private val COUNTRY_CODE = Regex("\\+\\d{1,3}")
        /** A cellphone of the home country: ten digits starting with 3. */
        private val HOME_PHONE = Regex("3\\d{9}")
    }
}
