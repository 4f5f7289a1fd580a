package unnamed

import kotlinx.serialization.Serializable

/** Body of acceptterms: the client's document and the terms accepted. */
@Serializable
data class AcceptTermsRequest(
    val tipoDocumento: String,
    val numeroDocumento: String,
    val terminos: List<String>
)
