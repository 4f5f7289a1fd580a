package unnamed

import kotlinx.serialization.Serializable

/** The tokens refreshAppTokens answers (no member is read yet). */
@Serializable
class RefreshAppTokens
