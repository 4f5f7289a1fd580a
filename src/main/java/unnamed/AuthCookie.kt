package unnamed

import kotlinx.serialization.Serializable

/** A session cookie the security service hands out: its name and value. */
@Serializable
data class AuthCookie(
    val name: String = "",
    val value: String = ""
)
