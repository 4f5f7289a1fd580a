package unnamed

import kotlinx.serialization.Serializable

/** A client saved: the document, the name, the birth date (yyyy-MM-dd) and the gender (MALE/FEMALE). */
@Serializable
data class SaveClientRequest(
    val documentType: Int = 0,
    val documentNumber: String = "",
    val name: String? = null,
    val email: String? = null,
    val birthDate: String = "",
    val gender: String = ""
)
