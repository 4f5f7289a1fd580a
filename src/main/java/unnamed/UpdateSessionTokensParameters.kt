package unnamed

import kotlinx.serialization.Serializable

/** Body of the updatesessiontokens request (no member is set by a caller yet). */
@Serializable
class UpdateSessionTokensParameters
