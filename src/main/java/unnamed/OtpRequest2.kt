package unnamed

import kotlinx.serialization.Serializable

/** Body of validateotppuntoscolombia: the user's document and the OTP they typed. */
@Serializable
data class OtpRequest2(
    val documentNumber: String = "",
    val documentType: String = "",
    val otp: String = "",
    val ipAddress: String? = null
)
