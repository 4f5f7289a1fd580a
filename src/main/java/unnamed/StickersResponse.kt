package unnamed

import kotlinx.serialization.Serializable

/** Response of getStickers: data, or errors. */
@Serializable
data class StickersResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Stickers? = null
)
