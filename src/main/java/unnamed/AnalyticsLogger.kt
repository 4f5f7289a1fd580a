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

    /**
     * The app's text named [name] (e.g. a loader's message) for a screen's [context] (which
     * [expression] gave), or [default] when the app has none by that name.
     */
    fun getString(context: Context, expression: String, name: String, default: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else default
    }

    /** putStringAndLog under the name the SOAT screens use. */
    fun putStringAndLogEvent(bundle: Bundle, key: String, value: String, context: Context, event: String, params: Bundle) =
        putStringAndLog(bundle, key, value, context, event, params)

    // wallet: the wallet screens' page views
    fun log(bundle: Bundle, key: String, value: String, context: Context, event: String, params: Bundle) =
        putStringAndLog(bundle, key, value, context, event, params)

    /** A screen shown: a "pageview" with the screen, the flow and the screen before it. */
    fun logScreenView(context: Context, screenName: String, flow: String, previousScreen: String) {
        val bundle = Bundle()
        bundle.putString("event_name", "pageview")
        bundle.putString("screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        putStringAndLog(bundle, "tuya", "SampleWallet", context, "pageview", bundle)
    }
}
