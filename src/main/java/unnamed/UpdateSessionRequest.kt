package unnamed

import kotlinx.serialization.Serializable

/** A session-token update: the current session token and its new commerce context. */
@Serializable
data class UpdateSessionRequest(
    val sessionToken: String,
    val iccommerceToken: SessionContextData
)
