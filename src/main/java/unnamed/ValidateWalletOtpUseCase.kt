/*
 * Reads the stored app tokens and, only when they exist, sends the code through the wallet
 * repository. The listener then gets the answer wrapped in ValidateOtpSuccess, or the service's
 * errors.
 */
package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/** Checks the SMS code typed for the wallet (validateotp) with the stored app tokens. */
class ValidateWalletOtpUseCase(val context: Context) {
    val walletService = TuyaRepository()

    interface Listener {
        fun onValidateOtpSuccess(response: ValidateOtpSuccess)
        fun onValidateOtpFailure(failure: List<ServiceError>)
    }

    fun execute(request: ValidateOtpRequest, listener: Listener) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // With no stored tokens it reports failure with an empty error list and makes no request.
        if (tokens == null) {
            listener.onValidateOtpFailure(emptyList())
            return
        }
        walletService.validateOTP(
            Environment.PROD, request, tokens.iaccessToken, tokens.accessToken,
            { listener.onValidateOtpSuccess(ValidateOtpSuccess(it)) }, listener::onValidateOtpFailure
        )
    }
}
