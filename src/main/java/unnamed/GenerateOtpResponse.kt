package unnamed

import kotlinx.serialization.Serializable

/** Answer of generateotp: its code (GenerateOTPResponseCode), the identifiers and the OTP's data. */
@Serializable
data class GenerateOtpResponse(
    val code: Int = 0,
    val identifiers: WalletIdentifiers = WalletIdentifiers(),
    val data: OtpResult? = null,
    val errors: List<ServiceError> = emptyList()
)
