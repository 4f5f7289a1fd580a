package unnamed

import kotlinx.serialization.Serializable

/** Response of updateuserdata: the changed profile or errors. */
@Serializable
data class UserDataResponse(
    val errors: List<ServiceError> = emptyList(),
    val user: UserProfile = UserProfile()
)
