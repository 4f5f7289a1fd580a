package unnamed

import kotlinx.serialization.Serializable

/** The result of a session validation (no member is read yet). */
@Serializable
class SessionResult
