package unnamed

import kotlinx.serialization.Serializable

/** A session update for a chosen address: the session's access token and the address's place. */
@Serializable
data class UpdateSessionInput(val accessToken: String, val location: CoordinateInput)
