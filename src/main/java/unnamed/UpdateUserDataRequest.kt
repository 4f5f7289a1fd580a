package unnamed

import kotlinx.serialization.Serializable

/** Body of updateuserdata: the profile fields to change; null fields are left out. */
@Serializable
data class UpdateUserDataRequest(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val documentType: String? = null,
    val documentNumber: String? = null,
    val birthDate: String? = null,
    val gender: String? = null
)
