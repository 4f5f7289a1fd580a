package unnamed

import kotlinx.serialization.Serializable

/** A client's identification: document type and number. */
@Serializable
data class IdentificationData(val type: String, val number: String)
