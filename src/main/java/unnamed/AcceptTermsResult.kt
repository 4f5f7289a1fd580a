package unnamed

import kotlinx.serialization.Serializable

/** The data of an acceptterms answer. */
@Serializable
data class AcceptTermsResult(val code: Int = 0, val message: String? = null)
