package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Sends analytics events to Firebase Analytics. */
object AnalyticsLogger {
    /** Puts value under key into bundle, then logs event with the parameters in params. */
    fun putStringAndLog(bundle: Bundle, key: String, value: String, context: Context, event: String, params: Bundle) {
        bundle.putString(key, value)
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }

    /** putStringAndLog under the name the password screens use. */
    fun logEvent(bundle: Bundle, key: String, value: String, context: Context, event: String, params: Bundle) =
        putStringAndLog(bundle, key, value, context, event, params)
}
