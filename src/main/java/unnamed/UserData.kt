package unnamed

import kotlinx.serialization.Serializable

/** The identity service's user: id, name and whether the terms are accepted. */
@Serializable
data class UserData(val userId: String = "", val name: String = "", val termsAccepted: Boolean = false)
