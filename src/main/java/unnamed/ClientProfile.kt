package unnamed

import kotlinx.serialization.Serializable

/** The buyer's data sent with an order form sync. */
@Serializable
data class ClientProfile(
    val firstName: String? = null,
    val lastName: String? = null,
    val document: String? = null,
    val documentType: String? = null,
    val phone: String? = null,
    val businessName: String? = null,
    val isWhoslicence: Boolean? = null,
    val email: String? = null,
    val isCorporative: Boolean? = null,
    val id: String? = null,
    val isGift: Boolean? = null
)
