package unnamed

import kotlinx.serialization.Serializable

/** Answer of getunitlimitrulev2: the limits and rules, or the errors. */
@Serializable
data class UnitLimitV2Result(
    val errors: List<ServiceError> = emptyList(),
    val data: UnitLimitV2Data? = null
)
