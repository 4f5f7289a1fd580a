package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Firebase Analytics events of the lobby. */
object AnalyticsTracker {
    /** An interaction: on screen, within flow, the element acted on and the action (event name). */
    fun trackEvent(context: Context, screen: String, flow: String, element: String, action: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screen)
        bundle.putString("flow", flow)
        bundle.putString("element", element)
        FirebaseAnalytics.getInstance(context).logEvent(action, bundle)
    }

    /** A promotion seen or chosen (event.eventName, e.g. "select_promotion"). */
    fun trackPromotion(context: Context, event: PromotionEvent) {
        val item = Bundle()
        item.putString("item_id", event.promotionId)
        item.putString("item_name", event.promotionName)
        item.putString("item_category", event.type)
        item.putString("item_variant", event.value)
        val bundle = Bundle()
        bundle.putString("promotion_id", event.promotionId)
        bundle.putString("promotion_name", event.promotionName)
        bundle.putString("creative_name", event.title)
        bundle.putString("creative_slot", event.position.toString())
        bundle.putString("location_id", event.screen)
        bundle.putParcelableArray("items", arrayOf(item))
        FirebaseAnalytics.getInstance(context).logEvent(event.eventName, bundle)
    }
}
