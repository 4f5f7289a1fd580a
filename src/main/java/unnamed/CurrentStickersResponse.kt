package unnamed

import kotlinx.serialization.Serializable

/** Response of currentstickers: data, or errors. */
@Serializable
data class CurrentStickersResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: CurrentStickers? = null
)
