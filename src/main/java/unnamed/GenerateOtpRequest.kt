package unnamed

import kotlinx.serialization.Serializable

/** Body of generateotp: the device, the client's document, the transaction type and identifiers. */
@Serializable
data class GenerateOtpRequest(
    val deviceId: String,
    val versionCode: String,
    val deviceInfo: String,
    val documentNumber: String,
    val transactionType: String,
    val identifiers: OtpIdentifiersRequest?
)
