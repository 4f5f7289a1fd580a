package unnamed

import kotlinx.serialization.Serializable

/** Body of fastLogin/ValidateUserClifre: the user and the code it received. */
@Serializable
data class ValidateUserClifreRequest(
    val documentNumber: String = "",
    val code: String = ""
)
