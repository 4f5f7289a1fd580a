package unnamed

import kotlinx.serialization.Serializable

/** Answer of the identity registration. */
@Serializable
data class RegisterUserResponse(
    val data: RegisterUserData? = null,
    val result: RegisterUserResult? = null,
    val errors: List<ServiceError> = emptyList()
)
