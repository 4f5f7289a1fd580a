package unnamed

import kotlinx.serialization.Serializable

/** Response of fastLogin/CreateUserClifre. */
@Serializable
data class CreateUserClifreResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: UserClifre? = null
)
