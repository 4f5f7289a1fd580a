package unnamed

import kotlinx.serialization.Serializable

/** A session update for a chosen store: the session's access token and the store's coverage. */
@Serializable
data class UpdateSessionTokensRequest(val accessToken: String, val coverage: CoverageRequest)
