package unnamed

import kotlinx.serialization.Serializable

/**
 * Body of the OTP requests: the user's document, the channel (method) and IP address for Puntos
 * Colombia, or the session and email for login; null fields are left out.
 */
@Serializable
data class OtpRequest(
    val documentNumber: String? = null,
    val documentType: String? = null,
    val method: String? = null,
    val ipAddress: String? = null,
    val session: String? = null,
    val email: String? = null
) {
    constructor(documentNumber: Long, documentType: Long, method: String, ipAddress: String) : this(documentNumber.toString(), documentType.toString(), method, ipAddress)
}
