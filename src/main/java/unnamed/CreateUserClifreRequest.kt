package unnamed

import kotlinx.serialization.Serializable

/** Body of fastLogin/CreateUserClifre: the user created for the fast login. */
@Serializable
data class CreateUserClifreRequest(
    val documentType: String = "",
    val documentNumber: String = "",
    val phone: String = "",
    val email: String = ""
)
