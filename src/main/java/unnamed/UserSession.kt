package unnamed

/** The signed-in user's session as the discount requests read it: the user's document. */
data class UserSession(val documentId: String) {
    companion object {
        /** Whether a user is signed in (not a visitor). */
        fun isLoggedIn(context: android.content.Context): Boolean = SharedPreferenceUtils.isLoggedIn(context)
    }
}
