package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import repository.tuya.TuyaRepository

/**
 * Cash-out and online payment code (WalletCashoutFragment): the wallet's balance (walletquery),
 * then the code for the typed amount (cashout), or the service's refusal.
 */
class WalletCashoutViewModel(app: Application) : AppViewModel(app) {
    private val tuyaRepository = TuyaRepository()

    /** "retiro" (cash-out) or "pcodigo" (online payment code). */
    val origin = MutableLiveData<String>()
    var analyticsFlow: String = ""
    val isLoading = MutableLiveData(false)
    /** The amount typed. */
    val amount = MutableLiveData<String>()
    /** The wallet's balance, as the service gives it. */
    val user = MutableLiveData<WalletQuery>()
    /** The code issued. */
    val response = MutableLiveData<CashOutResult>()
    /** The service's message when the code is refused. */
    val error = MutableLiveData<String>()

    fun loadBalance() {
        isLoading.setValue(true)
        GetWalletQueryUseCase(context).execute(false, { user.setValue(it) }, { errors ->
            hideLoading()
            error.setValue(errors.firstOrNull()?.message.orEmpty())
        })
    }

    fun hideLoading() = isLoading.setValue(false)

    /** Asks for the code of the typed amount (cashout): CASHOUT for "retiro", PAYMENT_CODE otherwise. */
    fun cashOut() {
        val value = amount.value.orEmpty().filter { it.isDigit() }.toDoubleOrNull() ?: return error.setValue(INVALID_AMOUNT)
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1) ?: return error.setValue(INVALID_AMOUNT)
        val phone = SharedPreferenceUtils.getProfile(context)?.phone.orEmpty()
        val type = if (origin.value == "retiro") "CASHOUT" else "PAYMENT_CODE"
        isLoading.setValue(true)
        error.setValue("")
        tuyaRepository.cashOut(Environment.PROD, CashOutRequest(phone, value, type), tokens.iaccessToken, tokens.accessToken, { answer ->
            answer.data?.let { response.setValue(it) }
            hideLoading()
        }, { errors ->
            hideLoading()
            error.setValue(errors.firstOrNull()?.message ?: INVALID_AMOUNT)
        })
    }

    companion object {
        private const val INVALID_AMOUNT = "Escribe un monto válido"
    }
}
