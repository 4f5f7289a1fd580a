package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/**
 * Asks the wallet service for the signed-in client's wallet (walletquery), with the document and
 * phone of the stored profile and the stored app tokens.
 */
class GetWalletQueryUseCase(val context: Context) {
    val preferences = WalletPreferences
    val walletService = TuyaRepository()

    /** Results under the names of the wallet's activity, home, send and movements screens. */
    interface WalletQueryListener {
        fun onWalletQuery(walletQuery: WalletQuery)
        fun onWalletQueryError(error: List<ServiceError>)
    }

    /** Results under the names of the OTP screen. */
    interface Listener {
        fun onWalletQuerySuccess(walletQuery: WalletQuery)
        fun onWalletQueryFailure(error: List<ServiceError>)
    }

    fun execute(refresh: Boolean, success: (WalletQuery) -> Unit, failure: (List<ServiceError>) -> Unit) {
        val tokens = preferences.getAppTokens(context, 1)
        val profile = SharedPreferenceUtils.getProfile(context)
        if (tokens == null || profile == null) {
            failure(emptyList())
            return
        }
        val request = WalletQueryRequest(
            profile.documentType ?: "", profile.documentNumber ?: "", profile.phone ?: "", refresh
        )
        walletService.walletQuery(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, success, failure)
    }

    fun execute(refresh: Boolean, listener: Listener) =
        execute(refresh, listener::onWalletQuerySuccess, listener::onWalletQueryFailure)

    companion object {
        fun execute(useCase: GetWalletQueryUseCase, refresh: Boolean, listener: WalletQueryListener) =
            useCase.execute(refresh, listener::onWalletQuery, listener::onWalletQueryError)
    }
}
