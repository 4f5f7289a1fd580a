package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of a password login: the errors and the login, whose fields are also readable directly
 * (empty when there is no login). PasswordLoginResponse(response, login, password) reads it from
 * the body of the enableLogin answer given for that login.
 */
@Serializable
data class PasswordLoginResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: PasswordLogin? = null
) {
    val token: String get() = value?.token ?: ""
    val cookie: AuthCookie get() = value?.cookie ?: AuthCookie()
    val expiresIn: Long get() = value?.expiresIn ?: 0
    val user: String get() = value?.user ?: ""
    val refreshToken: String get() = value?.refreshToken ?: ""

    companion object {
        operator fun invoke(response: EnableLoginResponse, login: String, password: String): PasswordLoginResponse =
            responseJson.decodeFromString(response.body)
    }
}
