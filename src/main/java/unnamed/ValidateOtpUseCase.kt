/*
 * Checks a typed code, then queries the balance, in two chained calls. The balance query starts
 * only after the code check succeeds, and both calls use the same stored tokens and device IP.
 * Each path ends in exactly one listener call, which echoes the caller's method string back.
 */
package unnamed

import android.app.Application
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import com.syverio.appcompania.models.puntoscolombia.ValidateOtpNewPco
import repository.profile.ProfileRepository

/**
 * Checks the code typed (validateotppuntoscolombia); a right code links the account, whose balance
 * (getbalancepuntoscolombia) comes with the answer.
 */
class ValidateOtpUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface ValidateOtpListener {
        fun onOtpValidated(response: ValidateOtpNewPco, method: String)
        fun onOtpError(errors: List<ServiceError>, method: String)
    }

    fun validateOtp(documentNumber: String, documentType: Long, otp: String, method: String, listener: ValidateOtpListener) {
        // Without a network it fails at once with the no-network error and sends nothing.
        if (!NetworkChecker.isConnected(context)) return listener.onOtpError(listOf(ErrorMessages.noNetwork), method)
        // Missing tokens fail with an empty error list.
        val tokens = SharedPreferenceUtils.getTokens(context, 1) ?: return listener.onOtpError(emptyList(), method)
        val ipAddress = NetworkChecker.getIpAddress()
        profileRepository.validateOtpPuntosColombia(
            Environment.PROD, OtpRequest2(documentNumber, documentType.toString(), otp, ipAddress), tokens.iaccessToken, tokens.accessToken, "exito",
            {
                // The code check's own success value is not read. Missing dates become "" and
                // missing expiring points become "0" in the balance handed on.
                profileRepository.getBalancePuntosColombia(
                    Environment.PROD, BalanceRequest(ipAddress), tokens.iaccessToken, tokens.accessToken, "exito",
                    { balance ->
                        listener.onOtpValidated(ValidateOtpNewPco(true, BalanceNewPco(balance.expirationDate ?: "", balance.points.toString(),
                            (balance.expiringPoints ?: 0L).toString(), balance.lastUpdateDate ?: "")), method)
                    },
                    { errors -> listener.onOtpError(errors, method) }
                )
            },
            { errors -> listener.onOtpError(errors, method) }
        )
    }
}
