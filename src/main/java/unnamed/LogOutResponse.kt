package unnamed

import kotlinx.serialization.Serializable

/** Answer of logout: the errors and its value. LogOutResponse(text) decodes a raw body. */
@Serializable
data class LogOutResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: LogOut? = null
) {
    companion object {
        operator fun invoke(text: String): LogOutResponse = responseJson.decodeFromString(text)
    }
}

/** LogOutResponse under the spelling SecurityRepository.logOut uses. */
typealias LogoutResponse = LogOutResponse
