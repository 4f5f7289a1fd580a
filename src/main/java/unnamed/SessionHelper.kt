package unnamed

import android.content.Context

/** The session of the screen's user (guest or signed in). */
class SessionHelper(val context: Context) {
    fun isGuest(): Boolean = SessionManager.isGuestUser(context)
}
