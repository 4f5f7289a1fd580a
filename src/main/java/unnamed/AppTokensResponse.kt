package unnamed

import kotlinx.serialization.Serializable

/** Answer of getAppTokens: the errors and the app tokens. AppTokensResponse(text) decodes a raw body. */
@Serializable
data class AppTokensResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: AppTokens? = null
) {
    companion object {
        operator fun invoke(text: String): AppTokensResponse = responseJson.decodeFromString(text)
    }
}
