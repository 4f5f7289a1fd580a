package unnamed

import kotlinx.serialization.Serializable

/** A registered identity, under the result field. */
@Serializable
data class RegisterUserResult(val userId: String = "", val status: String = "")
