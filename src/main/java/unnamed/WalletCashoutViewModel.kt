package unnamed

import android.app.Application
import repository.tuya.TuyaRepository

/**
 * Cash-out and online payment code (WalletCashoutFragment): the wallet's balance (walletquery),
 * then the code for the typed amount (cashout), or the service's refusal.
 */
class WalletCashoutViewModel(app: Application) : AppViewModel(app) {
    private val tuyaRepository = TuyaRepository()

    /** "retiro" (cash-out) or "pcodigo" (online payment code). */
    val origin = ii5<String>()
    var analyticsFlow: String = ""
    val isLoading = ii5(false)
    /** The amount typed. */
    val amount = ii5<String>()
    /** The wallet's balance, as the service gives it. */
    val user = ii5<WalletQuery>()
    /** The code issued. */
    val response = ii5<CashOutResult>()
    /** The service's message when the code is refused. */
    val error = ii5<String>()

    fun loadBalance() {
        isLoading.j(true)
        GetWalletQueryUseCase(context).execute(false, { user.j(it) }, { errors ->
            hideLoading()
            error.j(errors.firstOrNull()?.message.orEmpty())
        })
    }

    fun hideLoading() = isLoading.j(false)

    /** Asks for the code of the typed amount (cashout): CASHOUT for "retiro", PAYMENT_CODE otherwise. */
    fun cashOut() {
        val value = amount.value.orEmpty().filter { it.isDigit() }.toDoubleOrNull() ?: return error.j(INVALID_AMOUNT)
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1) ?: return error.j(INVALID_AMOUNT)
        val phone = SharedPreferenceUtils.getProfile(context)?.phone.orEmpty()
        val type = if (origin.value == "retiro") "CASHOUT" else "PAYMENT_CODE"
        isLoading.j(true)
        error.j("")
        tuyaRepository.cashOut(Environment.PROD, CashOutRequest(phone, value, type), tokens.iaccessToken, tokens.accessToken, { answer ->
            answer.data?.let { response.j(it) }
            hideLoading()
        }, { errors ->
            hideLoading()
            error.j(errors.firstOrNull()?.message ?: INVALID_AMOUNT)
        })
    }

    companion object {
        private const val INVALID_AMOUNT = "Escribe un monto válido"
    }
}
