package unnamed

import kotlinx.serialization.Serializable

/** Answer of an identity removal. */
@Serializable
data class DeleteUserResponse(val statusCode: Int = 0, val data: UserData? = null, val errors: List<ServiceError> = emptyList())
