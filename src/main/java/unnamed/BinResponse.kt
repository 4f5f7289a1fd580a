package unnamed

import kotlinx.serialization.Serializable

/** Answer of a BIN register or remove. */
@Serializable
data class BinResponse(val data: BinData? = null, val errors: List<ServiceError> = emptyList())
