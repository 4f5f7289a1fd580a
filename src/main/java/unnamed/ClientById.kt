package unnamed

import kotlinx.serialization.Serializable

/** A healthy-life client: the user's document and the personal data the analysis uses. */
@Serializable
data class ClientById(
    val id: String? = null,
    val documentType: Int = 0,
    val documentNumber: String = "",
    val name: String? = null,
    val birthDate: String? = null,
    val gender: String? = null
)
