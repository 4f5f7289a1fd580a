package unnamed

import kotlinx.serialization.Serializable

/** A partner's offer as a frequent product carries it: the partner's id, name and logo. */
@Serializable
data class FrequentPartnerOffer(val id: String? = null, val name: String? = null, val logo: String? = null)
