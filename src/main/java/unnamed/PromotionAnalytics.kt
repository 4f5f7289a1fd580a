/*
 * Both functions end in a single Firebase select_promotion event. logPromotion only copies a
 * PromotionEvent, the nested class and not the top-level one of the same name, into a Promotion.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The select_promotion analytics event of a tapped banner. */
object PromotionAnalytics {

    /**
     * Each field goes under its own bundle key, except redirectType and redirectValue, which share
     * one key.
     */
    data class Promotion(
        val location: String,
        val position: Int,
        val creativeName: String,
        val redirectType: String,
        val redirectValue: String,
        val promotionId: String,
        val promotionName: String,
        val label: String
    )

    fun logSelectPromotion(context: Context, promotion: Promotion) {
        val bundle = Bundle().apply {
            putString("location_id", promotion.location)
            // Stored as an int under the key "index", not as a string.
            putInt("index", promotion.position)
            putString("creative_name", promotion.creativeName)
            // A type "category" with value "123" is sent as "category:123". If both are empty,
            // only ":" is sent.
            putString("creative_slot", "${promotion.redirectType}:${promotion.redirectValue}")
            putString("promotion_id", promotion.promotionId)
            putString("promotion_name", promotion.promotionName)
            putString("label", promotion.label)
        }
        FirebaseAnalytics.getInstance(context).logEvent("select_promotion", bundle)
    }

    /** A banner of a carousel shown or tapped (the food home's banners): the promotion's values. */
    data class PromotionEvent(
        val location: String,
        val position: Int,
        val creativeName: String,
        val redirectType: String,
        val redirectValue: String,
        val promotionId: String,
        val promotionName: String,
        val carousel: String
    )

    /**
     * Every field is copied in order, and carousel becomes the event's label.
     */
    fun logPromotion(context: Context, event: PromotionEvent) =
        logSelectPromotion(
            context,
            Promotion(event.location, event.position, event.creativeName, event.redirectType, event.redirectValue,
                event.promotionId, event.promotionName, event.carousel)
        )
}
