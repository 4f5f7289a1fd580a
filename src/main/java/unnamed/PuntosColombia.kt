package unnamed

import kotlinx.serialization.Serializable

/** The user's Puntos Colombia membership and points. */
@Serializable
data class PuntosColombia(
    val isRegistered: Boolean = false,
    val points: Long = 0
)
