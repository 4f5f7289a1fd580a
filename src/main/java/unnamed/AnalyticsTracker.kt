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
        item.putString(FirebaseAnalytics.Param.ITEM_ID, event.promotionId)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, event.promotionName)
        item.putString("item_category", event.type)
        item.putString("item_variant", event.value)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, event.promotionId)
        bundle.putString(FirebaseAnalytics.Param.PROMOTION_NAME, event.promotionName)
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, event.title)
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, event.position.toString())
        bundle.putString(FirebaseAnalytics.Param.LOCATION_ID, event.screen)
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(item))
        FirebaseAnalytics.getInstance(context).logEvent(event.eventName, bundle)
    }
}
