package unnamed

import kotlinx.serialization.Serializable

/** A successful password login: the session cookie, tokens, expiry and the user. */
@Serializable
data class PasswordLogin(
    val token: String = "",
    val cookie: AuthCookie = AuthCookie(),
    val expiresIn: Long = 0,
    val user: String = "",
    val refreshToken: String = ""
)
