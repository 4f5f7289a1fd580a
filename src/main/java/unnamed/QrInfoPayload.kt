package unnamed

import kotlinx.serialization.Serializable

/** The payload of a getqrinfo answer: whether the code is valid, and what it asks for. */
@Serializable
data class QrInfoPayload(val valid: Boolean = false, val info: QrInfo? = null)
