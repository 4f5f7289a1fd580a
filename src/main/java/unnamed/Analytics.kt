package unnamed

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

/** The wallet home's analytics: an event with its parameters, and a click on an element. */
object Analytics {

    /** An event of the wallet (on the fragment's screen), with its parameters (name to value). */
    fun trackEventWallet(fragment: Fragment, screenName: String, vararg params: Pair<String, String>) {
        val context = fragment.context ?: return
        val bundle = Bundle()
        bundle.putString("event_name", "interaction")
        bundle.putString("screen_name", screenName)
        params.forEach { (key, value) -> bundle.putString(key, value) }
        bundle.putString("tuya", "SampleWallet")
        runCatching { FirebaseAnalytics.getInstance(context).logEvent("interaction", bundle) }
    }

    /** A click on an element of a screen within a flow. */
    fun trackClick(context: Context, screenName: String, flow: String, element: String, subScan: String) =
        AnalyticsEvents.trackClick(context, screenName, flow, element, subScan)
}
