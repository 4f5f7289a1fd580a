package unnamed

import kotlinx.serialization.Serializable

/** Response of querypuntoscolombia: the membership or errors. */
@Serializable
data class PuntosColombiaResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: PuntosColombia? = null
)
