/*
 * Every public method only reorders its arguments and passes them to send.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The wallet screens' analytics: an event (click or select) on a screen of a flow. The click
 * forms take (screen, flow, label, event type); the select forms (screen, flow, event type, element).
 */
object AnalyticsEvents {

    /**
     * The event type serves twice, as the Firebase event name and as its event_name parameter; the
     * label goes under "label".
     */
    private fun send(context: Context, screen: String, flow: String, eventType: String, label: String) {
        val bundle = Bundle()
        bundle.putString("event_name", eventType)
        bundle.putString("screen_name", screen)
        bundle.putString("flow", flow)
        bundle.putString("label", label)
        bundle.putString("tuya", "SampleWallet")
        // runCatching drops any failure of getting the instance or logging, so tracking never
        // throws to a screen.
        runCatching { FirebaseAnalytics.getInstance(context).logEvent(eventType, bundle) }
    }

    /**
     * Callers give the label before the event type, and send wants the reverse: trackClick(ctx,
     * "home", "wallet", "pay", "click") logs event "click" with label "pay".
     */
    fun logEvent(context: Context, screen: String, flow: String, label: String, eventType: String) = send(context, screen, flow, eventType, label)
    /**
     * Here eventCategory becomes the event name and event becomes the label.
     */
    fun trackEvent(context: Context, screenName: String, flow: String, event: String, eventCategory: String) = send(context, screenName, flow, eventCategory, event)
    fun trackClick(context: Context, screen: String, flow: String, label: String, eventType: String) = send(context, screen, flow, eventType, label)
    fun logClick(context: Context, screen: String, flow: String, label: String, eventType: String) = send(context, screen, flow, eventType, label)
    fun logClickEvent(context: Context, screen: String, flow: String, label: String, eventType: String) = send(context, screen, flow, eventType, label)
    /**
     * Select forms end with the element, which send logs as the label.
     */
    fun trackSelect(context: Context, screen: String, flow: String, eventType: String, element: String) = send(context, screen, flow, eventType, element)
    fun logSelect(context: Context, screen: String, flow: String, eventType: String, element: String) = send(context, screen, flow, eventType, element)
}
