package unnamed

import kotlinx.serialization.Serializable

/** Answer of the identity user query. */
@Serializable
data class UserResponse(val data: UserData? = null, val errors: List<ServiceError> = emptyList())
