/*
 * Sends money for the signed-in client. execute reads the stored app tokens and hands the request,
 * with both tokens, to the wallet repository against Environment.PROD. The repository's answer or
 * errors go straight to the listener's two methods.
 */
package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/** Sends money from the signed-in client's wallet to another wallet's phone (sendmoney). */
class SendMoneyUseCase(val context: Context) {
    val walletService = TuyaRepository()

    interface SendMoneyListener {
        fun onSendMoney(response: SendMoneyResponse)
        fun onSendMoneyError(error: List<ServiceError>)
    }

    fun execute(request: SendMoneyRequest, listener: SendMoneyListener) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // Without stored tokens no request is made, and the listener gets an empty error list, so
        // it must handle a failure that has no error item.
        if (tokens == null) {
            listener.onSendMoneyError(emptyList())
            return
        }
        walletService.sendMoney(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken,
            listener::onSendMoney, listener::onSendMoneyError)
    }
}
