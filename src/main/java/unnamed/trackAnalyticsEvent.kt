package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs a wallet screen's event (Firebase Analytics): its screen, flow, element and kind. */
fun Context.trackAnalyticsEvent(screenName: String, flow: String, screen: String, action: String) {
    val bundle = Bundle().apply {
        putString("screen_name", screenName)
        putString("flow", flow)
        putString("element", screen)
        putString("event_category", action)
    }
    FirebaseAnalytics.getInstance(this).logEvent(action, bundle)
}
