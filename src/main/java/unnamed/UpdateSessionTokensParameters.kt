package unnamed

import kotlinx.serialization.Serializable

/**
 * Body of the updatesessiontokens request: the store screens send the session token, the
 * session's access token and the chosen store's coverage (unset members are not sent).
 */
@Serializable
class UpdateSessionTokensParameters(
    val sessionToken: String? = null,
    val accessToken: String? = null,
    val coverage: CoverageRequest? = null
)
