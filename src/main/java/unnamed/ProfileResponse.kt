package unnamed

import kotlinx.serialization.Serializable

/** Response of getProfile: the user's profile or errors. profile is data again. */
@Serializable
data class ProfileResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: UserProfile = UserProfile()
) {
    val profile: UserProfile get() = data
}
