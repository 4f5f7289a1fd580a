package unnamed

import kotlinx.serialization.Serializable

/** Body of the passwordLogin POST: the enableLogin seed (vss) and the user's credentials. */
@Serializable
data class PasswordLoginBody(
    val vss: String,
    val login: String,
    val password: String
)
