package unnamed

import kotlinx.serialization.Serializable

/** Body of getStickers: the user (document number), the user type (2 C.C, 3 C.E) and a request id. */
@Serializable
data class StickersRequest(
    val userId: Int,
    val userType: Int,
    val uuid: String
)
