package unnamed

import kotlinx.serialization.Serializable

/** The user's Puntos Colombia membership and points, and the (masked) phone and email its codes go to. */
@Serializable
data class PuntosColombia(
    val isRegistered: Boolean = false,
    val points: Long = 0,
    val email: String? = null,
    val mobilePhoneNo: String? = null
)
