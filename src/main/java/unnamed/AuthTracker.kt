package unnamed

import android.content.Context
import android.os.Bundle

/** Analytics of a login attempt: who tried to get in, with what, and from which screen. */
class AuthTracker(context: Context) {
    private val analytics = FirebaseAnalyticsHelper(context)

    fun trackAuth(user: UserProfile?, email: String?, screen: Screen) {
        val bundle = Bundle()
        bundle.putString("screen", screen.name)
        bundle.putString("method", if (email.orEmpty().contains('@')) "email" else "otp")
        user?.id?.let { bundle.putString("user_id", it) }
        analytics.logEvent("auth_attempt", bundle)
    }
}
