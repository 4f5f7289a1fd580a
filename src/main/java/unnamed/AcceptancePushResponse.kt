package unnamed

import kotlinx.serialization.Serializable

/** A saveacceptancepush result: the kept choice or errors. */
@Serializable
data class AcceptancePushResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AcceptancePush? = null
)
