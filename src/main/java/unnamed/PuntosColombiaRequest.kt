package unnamed

import kotlinx.serialization.Serializable

/** Body of querypuntoscolombia: the user's document. */
@Serializable
data class PuntosColombiaRequest(
    val documentNumber: String = "",
    val documentType: String = ""
)
