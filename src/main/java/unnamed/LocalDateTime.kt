package unnamed

import kotlinx.serialization.Serializable

/** The server's date and time (ISO-8601, UTC), or errors. */
@Serializable
data class LocalDateTime(
    val errors: List<ServiceError> = emptyList(),
    val localDateTime: String? = null
)
