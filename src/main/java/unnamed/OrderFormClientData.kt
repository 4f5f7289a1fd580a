package unnamed

import kotlinx.serialization.Serializable

/** The client data kept with a stored order form; empty for guests. */
@Serializable
data class OrderFormClientData(
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val document: String? = null,
    val documentType: String? = null,
    val phone: String? = null
)
