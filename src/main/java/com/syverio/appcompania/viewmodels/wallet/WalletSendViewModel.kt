/*
 * Backs a send-money flow. The screen writes the typed phone and amount into numberInput and
 * amountInput, and validateInputs checks them. sendWhatsAppMessage reduces them to digits, builds
 * a SendMoneyRequest and feeds the rewritten result through onSendMoney or onSendMoneyError into
 * sendResponse and error. A separate path, loadBalance, runs the wallet query with this object as
 * listener, and its callbacks publish walletQueryResult or errors. isLoading tracks the send while
 * isQueryLoading tracks the balance query, and the profile is read lazily from the session
 * storage.
 */
package com.syverio.appcompania.viewmodels.wallet

import java.text.NumberFormat
import java.util.Locale
import unnamed.BaseViewModel
import unnamed.GenericTypes
import unnamed.GetPermissionUseCase
import unnamed.GetProfileUseCase
import unnamed.GetWalletQueryUseCase
import unnamed.ProfileSession
import unnamed.SendMoneyRequest
import unnamed.SendMoneyResponse
import unnamed.SendMoneyUseCase
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile
import unnamed.WalletQuery
import androidx.lifecycle.MutableLiveData

class WalletSendViewModel(private val getProfileUseCase: GetProfileUseCase,
                          private val getWalletQueryUseCase: GetWalletQueryUseCase,
                          private val sendMoneyUseCase: SendMoneyUseCase,
                          private val readPermissionUseCase: GenericTypes,
                          private val getPermissionUseCase: GetPermissionUseCase): BaseViewModel(),
    GetWalletQueryUseCase.WalletQueryListener, SendMoneyUseCase.SendMoneyListener {
    val isLoading = MutableLiveData(false)
    val userName = MutableLiveData("Usuario")
    val sendResponse = MutableLiveData<SendMoneyResponse>()
    /**
     * error starts as a ServiceError with both fields null, so observers receive that value
     * immediately, before any send has failed.
     */
    val error = MutableLiveData(ServiceError(null, null))
    /**
     * The cast throws ClassCastException if the session is not a ProfileSession; Kotlin's lazy
     * keeps only a successful result, so a failed read is retried on the next access.
     */
    private val profile: UserProfile by lazy {
        val session = getProfileUseCase.session as ProfileSession
        session.storage.getProfile(session.context)
    }
    var isQueryLoading = MutableLiveData<Boolean>()
    val walletQueryResult = MutableLiveData<WalletQuery>()
    val errors = MutableLiveData<List<ServiceError>>()

    var amountInput = MutableLiveData<String>()
    var numberInput = MutableLiveData<String>()
    var formattedAmount = MutableLiveData<String>()
    var formattedNumber = MutableLiveData<String>()
    var amountConfirmation = MutableLiveData<String>()
    var confirmation = MutableLiveData<String>()

    /**
     * Sends the summary's amount (amountInput) to the phone (numberInput) with the typed message
     * (confirmation), from the user's wallet (sendmoney). The answer goes to sendResponse (with the
     * receipt's phone, amount and message, code 0: sent) or to error.
     */
    fun sendWhatsAppMessage(context: android.content.Context) {
        // Only digits are kept, so "300 123 45 67" becomes "3001234567" and passes the ten-digit
        // check.
        val phone = numberInput.value.orEmpty().filter { it.isDigit() }
        val amount = amountInput.value.orEmpty().filter { it.isDigit() }
        val message = confirmation.value.orEmpty()
        // Returns without touching isLoading or error; validateInputs is the path that reports
        // these cases to error.
        if (phone.length != 10 || amount.isEmpty()) return
        isLoading.setValue(true)
        // The sender's phone comes from shared preferences, not from the lazily cached profile,
        // and is empty when no profile is stored.
        val origin = SharedPreferenceUtils.getProfile(context)?.phone.orEmpty()
        val request = SendMoneyRequest(origin, phone, amount.toDouble(), message)
        // A new SendMoneyUseCase is built from the given context for each send, and its listener
        // rewrites the response before calling this object's handlers.
        SendMoneyUseCase(context).execute(request, object : SendMoneyUseCase.SendMoneyListener {
            // The copy forces code to 0, puts in the digit-only phone and the amount from
            // formatAmount ("150000" becomes "150.000"), uses the response name as title, and
            // falls back to the typed message when the response message is empty.
            override fun onSendMoney(response: SendMoneyResponse) = this@WalletSendViewModel.onSendMoney(
                response.copy(code = 0, number = phone, amount = formatAmount(amount), title = response.name,
                    typeResultSend = response.message.ifEmpty { message })
            )

            override fun onSendMoneyError(error: List<ServiceError>) = this@WalletSendViewModel.onSendMoneyError(error)
        })
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        isQueryLoading.setValue(false)
        walletQueryResult.setValue(walletQuery)
        errors.setValue(emptyList())
    }

    override fun onSendMoney(response: SendMoneyResponse) {
        isLoading.setValue(false)
        sendResponse.setValue(response)
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        isQueryLoading.setValue(false)
        errors.setValue(error)
    }

    /**
     * sendResponse is reset to null before the empty check, so an empty error list leaves error
     * unchanged; otherwise only the first error's code and data are kept.
     */
    override fun onSendMoneyError(error: List<ServiceError>) {
        isLoading.setValue(false)
        sendResponse.setValue(null)
        if(error.isEmpty()) return
        this.error.setValue(ServiceError(error.first().errorCode, error.first().data))
    }

    /**
     * Groups a ten-character string as 3-3-2-2, so "3001234567" becomes "300 123 45 67"; any other
     * length is returned unchanged.
     */
    fun formatPhoneNumber(number: String): String {
        var newString = number
        if(number.length == 10) {
            val  part1 = number.substring(0, 3) + " "
            val  part2 = number.substring(3, 6) + " "
            val  part3 = number.substring(6, 8) + " "
            val  part4 = number.substring(8, 10)
            newString = part1 + part2 + part3 + part4
        }
        return newString
    }

    fun formatAmount(number: String): String {
        // Strips "$", commas and dots, then whitespace, so "$ 1.500" becomes "1500".
        val stripped = number.replace("[$,.]".toRegex(), "")
        val stripped2 = stripped.replace("\\s+".toRegex(), "")
        // parseInt throws NumberFormatException on empty input or on values above 2147483647.
        val parsed = Integer.parseInt(stripped2)
        val formatter2 = NumberFormat.getNumberInstance(Locale.US)

        // US grouping gives "1,500", and turning commas into dots yields "1.500".
        return formatter2.format(parsed.toLong()).replace(",".toRegex(), ".")
    }

    fun getCachedProfile(): UserProfile = profile

    // wallet: what the send screen and its receipt read
    val balance = MutableLiveData<String>()
    val cellNumber get() = numberInput
    var amountText = MutableLiveData<String>()

    /** The cached profile, null when none is stored (the receipt's "NA"). */
    val cachedProfile: UserProfile? @JvmName("cachedProfileOrNull") get() = runCatching { profile }.getOrNull()

    fun setLoading(loading: Boolean) = isLoading.setValue(loading)

    /** The wallet's balance asked for again (Tuya walletQuery). */
    fun loadBalance() {
        isQueryLoading.setValue(true)
        GetWalletQueryUseCase.execute(getWalletQueryUseCase, false, this)
    }

    /** The user's own cell number (the profile's): the number typed or picked from the contacts must be another. */
    fun getUserCellNumber() = getCachedProfile().phoneNumber

    /** The number and amount typed, checked before the confirmation: ten digits and an amount. */
    fun validateInputs(code: String) {
        // The number is not reduced to digits here, so a formatted "300 123 45 67" (13 characters)
        // fails this check.
        val number = numberInput.value.orEmpty()
        val amount = amountInput.value.orEmpty().filter { it.isDigit() }
        if (number.length != 10 || amount.isEmpty()) {
            // On failure the confirmation fields keep their previous values.
            error.setValue(ServiceError("400", "invalid"))
            return
        }
        // confirmation receives the number here, and it is the same field that sendWhatsAppMessage
        // sends as the message text.
        amountConfirmation.setValue(amount)
        confirmation.setValue(number)
    }
}
