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
    val isVerified: Boolean = false,
    /** The document type as the account form keeps it (C.C, C.E, NIT, Pasaporte). */
    val countryCode: String? = null,
    /** The address the account form prefills its phone field from; secondaryAddress when empty. */
    val address: String? = null,
    val secondaryAddress: String? = null
)
