package unnamed

import kotlinx.serialization.Serializable

/** The saved client's id. */
@Serializable
data class SaveClient(val id: String = "")
