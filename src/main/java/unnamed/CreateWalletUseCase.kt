package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/** Creates the signed-in client's wallet (createwallet) with the stored app tokens. */
class CreateWalletUseCase(val context: Context) {
    val walletService = TuyaRepository()

    interface Listener {
        fun onCreateWalletSuccess(response: CreateWalletResponse)
        fun onCreateWalletFailure(failure: List<ServiceError>)
    }

    fun execute(request: CreateWalletRequest, listener: Listener) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        if (tokens == null) {
            listener.onCreateWalletFailure(emptyList())
            return
        }
        walletService.createWallet(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, PARTNER_ID,
            listener::onCreateWalletSuccess, listener::onCreateWalletFailure)
    }

    companion object {
        /** The partner the wallet requests name, as the other wallet calls do. */
        const val PARTNER_ID = "exito"
    }
}
