package unnamed

import kotlinx.serialization.Serializable

/** Body of the getAppTokens request (no member is set by a caller yet). */
@Serializable
class AppTokensParameters
