package unnamed

import kotlinx.serialization.Serializable

/** Answer of refreshAppTokens: the errors and the refreshed tokens. RefreshAppTokensResponse(text) decodes a raw body. */
@Serializable
data class RefreshAppTokensResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: RefreshAppTokens? = null
) {
    companion object {
        operator fun invoke(text: String): RefreshAppTokensResponse = responseJson.decodeFromString(text)
    }
}
