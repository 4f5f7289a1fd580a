package unnamed

import kotlinx.serialization.Serializable

/** The user's profile, as the profile service returns it and as it is kept under "profile". */
@Serializable
data class UserProfile(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val documentType: String? = null,
    val documentNumber: String? = null,
    val birthDate: String? = null,
    val gender: String? = null,
    val customerId: String? = null,
    val accountNumber: String? = null,
    val isDataComplete: Boolean = false,
    val isVerified: Boolean = false
)
