package unnamed

import kotlinx.serialization.Serializable

/** Answer of getAppidentitytoken: the errors and the identity tokens. AppIdentityTokensResponse(text) decodes a raw body. */
@Serializable
data class AppIdentityTokensResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: AppIdentityTokens? = null
) {
    companion object {
        operator fun invoke(text: String): AppIdentityTokensResponse = responseJson.decodeFromString(text)
    }
}
