package unnamed

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** The ecommerce analytics events (add to cart, add to wish list) of the product screens. */
class EcommerceAnalyticsEvent(context: Context) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}
