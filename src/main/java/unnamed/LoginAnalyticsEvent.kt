package unnamed

import android.content.Context

/** Analytics events of the login screens. */
class LoginAnalyticsEvent(context: Context) {
    private val analytics = FirebaseAnalyticsHelper(context)

    fun logForgotPasswordEvent() {
        analytics.logEvent("olvido_contrasena", "LoginWithPassword", "Login")
    }
}
