package unnamed

import kotlinx.serialization.Serializable

/** Parameters of the getSessionTokens request (the login's auth cookie and the device). */
@Serializable
class SessionTokensParameters(
    /** The auth cookie of the login the session is for. */
    val authCookie: String = "",
    val deviceId: String = ""
)
