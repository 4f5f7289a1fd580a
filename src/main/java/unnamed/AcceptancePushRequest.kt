package unnamed

import kotlinx.serialization.Serializable

/** Body of saveacceptancepush: whether the user accepts push notifications on this device. */
@Serializable
data class AcceptancePushRequest(
    val documentNumber: Long = 0,
    val documentType: Int = 0,
    val accepted: Boolean = false,
    val deviceToken: String = "",
    val platform: String = ""
)
