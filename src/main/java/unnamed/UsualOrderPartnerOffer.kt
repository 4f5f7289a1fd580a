package unnamed

import kotlinx.serialization.Serializable

/** A partner's offer shown on a usual-order product. */
@Serializable
data class UsualOrderPartnerOffer(
    val name: String? = null,
    val imageUrl: String? = null,
    val description: String? = null
)
