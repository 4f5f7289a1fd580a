package unnamed

import kotlinx.serialization.Serializable

/** The push-notification choice the service keeps for the user. */
@Serializable
data class AcceptancePush(
    val accepted: Boolean = false,
    val deviceToken: String? = null
)
