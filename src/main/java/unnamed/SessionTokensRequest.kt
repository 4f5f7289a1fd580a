package unnamed

import kotlinx.serialization.Serializable

/** Body of the getSessionTokens request: its parameters. */
@Serializable
data class SessionTokensRequest(
    val parameters: SessionTokensParameters
)
