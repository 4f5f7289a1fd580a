package unnamed

import kotlinx.serialization.Serializable

/** Body of the discount list requests: who asks (app version, device) and the request's session id. */
@Serializable
data class GetDiscountsRequest(
    val versionCode: String? = null,
    val deviceId: String? = null,
    val sessionId: String? = null
)
