package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of getSessionTokens / updatesessiontokens: the errors and the session tokens, as value or
 * as tokens. SessionTokensResponse(text) decodes a raw body.
 */
@Serializable
data class SessionTokensResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: SessionTokens? = null,
    val tokens: SessionTokens = SessionTokens()
) {
    companion object {
        operator fun invoke(text: String): SessionTokensResponse = responseJson.decodeFromString(text)
    }
}
