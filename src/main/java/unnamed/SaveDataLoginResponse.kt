package unnamed

import kotlinx.serialization.Serializable

/** The saved login date. */
@Serializable
data class SaveDataLoginResponse(
    val date: String? = null
)
