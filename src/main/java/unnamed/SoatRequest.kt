package unnamed

import kotlinx.serialization.Serializable

/** Body of the SOAT consult: the owner's document and the vehicle's plate. */
@Serializable
data class SoatRequest(
    val documentType: String = "",
    val documentNumber: String = "",
    val plate: String = ""
)
