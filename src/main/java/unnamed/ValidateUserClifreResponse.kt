package unnamed

import kotlinx.serialization.Serializable

/** Response of fastLogin/ValidateUserClifre. */
@Serializable
data class ValidateUserClifreResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: ValidateUserResult? = null
)
