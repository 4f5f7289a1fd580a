package unnamed

import kotlinx.serialization.Serializable

/** The app's identity tokens, as getAppidentitytoken answers them (no member is read yet). */
@Serializable
class AppIdentityTokens
