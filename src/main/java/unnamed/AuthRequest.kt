package unnamed

/** What a login hands on to open the user's session: its auth cookie, the cookie kept with it, the device. */
data class AuthRequest(
    val cookieValue: String,
    val cookieExpires: String,
    val deviceId: String
)
