package unnamed

import kotlinx.serialization.Serializable

/** The value of a logout answer (no member is read yet). */
@Serializable
class LogOut
