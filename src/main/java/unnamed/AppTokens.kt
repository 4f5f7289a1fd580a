package unnamed

import kotlinx.serialization.Serializable

/** The app's tokens: the identity token (iaccessToken) and the app token (accessToken). */
@Serializable
data class AppTokens(
    val iaccessToken: String = "",
    val accessToken: String = "",
    val refreshToken: String? = null,
    val expiresIn: Long? = null
)
