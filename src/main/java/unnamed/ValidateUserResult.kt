package unnamed

import kotlinx.serialization.Serializable

/** The answer of a fast-login validation. */
@Serializable
data class ValidateUserResult(
    val userId: String = "",
    val valid: Boolean = false
)
