package unnamed

import kotlinx.serialization.Serializable

/** Body of savedatelogin: the user whose login date is saved. */
@Serializable
data class SaveDataLoginRequest(
    val email: String = ""
)
