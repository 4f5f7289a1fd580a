package unnamed

import kotlinx.serialization.Serializable

/** Response of awardsparametres/selectparameters. */
@Serializable
data class SelectParameterResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: SelectParameterData? = null
)
