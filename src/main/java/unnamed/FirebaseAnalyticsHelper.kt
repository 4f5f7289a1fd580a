package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Sends the app's analytics events to Firebase Analytics. */
class FirebaseAnalyticsHelper(context: Context) {

    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /** An event named after the action, with the screen it happened on and the flow it belongs to. */
    fun logEvent(eventName: String, screenName: String, flow: String) {
        val bundle = Bundle()
        bundle.putString("event_name", eventName)
        bundle.putString("screen_name", screenName)
        bundle.putString("flow", flow)
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }
}
