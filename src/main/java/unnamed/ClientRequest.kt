package unnamed

import kotlinx.serialization.Serializable

/** A healthy-life client by document: its type (2 = C.C, 3 = other) and number. */
@Serializable
data class ClientRequest(val documentType: Int = 0, val documentNumber: String = "")
