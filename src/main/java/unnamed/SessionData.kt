package unnamed

/** What a password login hands on to open the user's session: its auth cookie, the cookie kept with it, the device. */
data class SessionData(
    val authCookieValue: String,
    val cookie: String,
    val sessionValue: String
)
