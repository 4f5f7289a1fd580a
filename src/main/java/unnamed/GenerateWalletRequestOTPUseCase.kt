/*
 * Gathers what a generateotp request draws on (preferences, version, device info and id, profile,
 * wallet service) and declares the Listener that both generateotp callbacks report to.
 */
package unnamed

import android.content.Context
import repository.tuya.TuyaRepository

/** What the wallet's OTP request (generateotp) needs: tokens, device, version and profile. */
class GenerateWalletRequestOTPUseCase(val context: Context) {
    val preferences = WalletPreferences
    val getVersionCodeUseCase = GetVersionCodeUseCase(context)
    val getDeviceInfoUseCase = GetDeviceInfoUseCase()
    val getDeviceIdUseCase = GetDeviceIdUseCase(context)
    val getProfileUseCase = GetProfileUseCase(context)
    val walletService = TuyaRepository()

    /**
     * Success arrives wrapped in GenerateOtpSuccess; failure passes the service errors unchanged.
     */
    interface Listener {
        fun onOtpGenerated(response: GenerateOtpSuccess)
        fun onOtpRequestFailure(error: List<ServiceError>)
    }
}
