package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of syncorderform: the synced order form, or the errors. code is the status the repository
 * reports when the call itself fails (502); a decoded answer keeps 200.
 */
@Serializable
data class SyncOrderFormResponse(
    val code: Int = 200,
    val errors: List<ServiceError> = emptyList(),
    val data: OrderFormLocal? = null
)
