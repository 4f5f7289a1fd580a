package unnamed

import kotlinx.serialization.Serializable

/** Answer of getunitlimitrule: the limits, or the errors. */
@Serializable
data class UnitLimitResult(
    val errors: List<ServiceError> = emptyList(),
    val data: List<UnitLimit>? = null
)
