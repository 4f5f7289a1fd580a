package unnamed

import kotlinx.serialization.Serializable

/** A unit limit answer read for its raw data (the rules). */
@Serializable
data class JsonRulesResult(
    val errors: List<ServiceError> = emptyList(),
    val data: JsonRulesData? = null
)
