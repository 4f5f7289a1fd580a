package unnamed

/** The signed-in user's session as the discount requests read it: the user's document. */
data class UserSession(val documentId: String)
