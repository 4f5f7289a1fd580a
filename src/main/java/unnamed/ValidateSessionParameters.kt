package unnamed

import kotlinx.serialization.Serializable

/** Body of the validateSession request (no member is set by a caller yet). */
@Serializable
class ValidateSessionParameters
