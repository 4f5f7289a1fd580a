package unnamed

import kotlinx.serialization.Serializable

/**
 * Body of the updatesessiontokens request: the session token, the session's access token, and the
 * new place: the chosen store's coverage, the commerce context of the delivery method, or the
 * chosen address's location (unset members are not sent).
 */
@Serializable
class UpdateSessionTokensParameters(
    val sessionToken: String? = null,
    val accessToken: String? = null,
    val coverage: CoverageRequest? = null,
    val iccommerceToken: SessionContextData? = null,
    val location: CoordinateInput? = null
)
