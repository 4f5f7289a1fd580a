package unnamed

import kotlinx.serialization.Serializable

/** A fast-login user. */
@Serializable
data class UserClifre(
    val userId: String = "",
    val created: Boolean = false
)
