package unnamed

import kotlinx.serialization.Serializable

/**
 * Body of saveacceptancepush: whether the user accepts push notifications on this device. No
 * defaults, so every field is sent (a refusal, accepted = false, included).
 */
@Serializable
data class AcceptancePushRequest(
    val documentNumber: Long,
    val documentType: Int,
    val accepted: Boolean,
    val deviceToken: String,
    val platform: String
)
