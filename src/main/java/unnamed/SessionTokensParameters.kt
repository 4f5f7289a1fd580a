package unnamed

import kotlinx.serialization.Serializable

/** Parameters of the getSessionTokens request (no member is set by a caller yet). */
@Serializable
class SessionTokensParameters
