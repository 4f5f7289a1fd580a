package unnamed

import kotlinx.serialization.Serializable

/** Answer of the store coverage check: its errors, or the store. */
@Serializable
data class CoverageResult(
    val errors: List<ServiceError> = emptyList(),
    val data: CoverageStoreResult? = null
)
