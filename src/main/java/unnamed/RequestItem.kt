package unnamed

import kotlinx.serialization.Serializable

/** An order form line as the sync service exchanges it. */
@Serializable
data class RequestItem(
    val id: String = "",
    val quantity: Int = 0,
    val seller: String = "",
    val comments: String? = null
)
