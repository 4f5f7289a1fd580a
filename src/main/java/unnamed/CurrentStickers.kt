package unnamed

import kotlinx.serialization.Serializable

/** The stickers of the current promotion. */
@Serializable
data class CurrentStickers(
    val stickers: Int = 0
)
