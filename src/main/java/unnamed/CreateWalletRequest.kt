package unnamed

import kotlinx.serialization.Serializable

/** Body of createwallet: the client's personal information. */
@Serializable
data class CreateWalletRequest(
    val tipoDocumento: String,
    val numeroDocumento: String,
    val nombres: String,
    val apellidos: String,
    val celular: String,
    val correo: String,
    val fechaNacimiento: String,
    val fechaExpedicion: String,
    val lugarExpedicion: String,
    val ciudad: String,
    val direccion: String,
    val genero: String,
    val codigoReferido: String = ""
)
