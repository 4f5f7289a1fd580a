package unnamed

import kotlinx.serialization.Serializable

/** Body of the logout request: the session cookie to end. */
@Serializable
data class LogoutParameters(
    val cookie: String
)
