package unnamed

import kotlinx.serialization.Serializable

/** A registered identity: its user id and status. */
@Serializable
data class RegisterUserData(val userId: String = "", val status: String = "")
