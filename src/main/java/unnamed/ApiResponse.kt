package unnamed

import kotlinx.serialization.Serializable

/** The plain envelope of a backend answer: its errors and a string value. */
@Serializable
data class ApiResponse(
    val errors: List<ServiceError> = emptyList(),
    val value: String = ""
)
