package unnamed

import kotlinx.serialization.Serializable

/** The tokens refreshAppTokens answers (the app tokens of the session's user). */
@Serializable
class RefreshAppTokens(
    val iaccessToken: String = "",
    val accessToken: String = "",
    val refreshToken: String? = null,
    val expiresIn: Long? = null
)
