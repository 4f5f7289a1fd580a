package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of validateotp: its code (ValidateOTPResponseCode), the identifiers and the session time
 * in seconds.
 */
@Serializable
data class ValidateOtpResponse(
    val code: Int = 0,
    val identifiers: WalletIdentifiers = WalletIdentifiers(),
    val timeInitial: String? = null,
    val errors: List<ServiceError> = emptyList()
)
