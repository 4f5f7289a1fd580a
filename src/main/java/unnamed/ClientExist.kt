package unnamed

import kotlinx.serialization.Serializable

/** Whether the document is a healthy-life client, and its id when it is. */
@Serializable
data class ClientExist(val exist: Boolean = false, val clientId: String? = null)
