package unnamed

import kotlinx.serialization.Serializable

/** Body of the wallet query: the client's document and phone, and whether to refresh. */
@Serializable
data class WalletQueryRequest(
    val tipoDocumento: String,
    val numeroDocumento: String,
    val celular: String,
    val refrescar: Boolean = false
)
