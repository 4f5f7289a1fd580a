package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The select_promotion analytics event of a tapped banner. */
object PromotionAnalytics {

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
            putInt("index", promotion.position)
            putString("creative_name", promotion.creativeName)
            putString("creative_slot", "${promotion.redirectType}:${promotion.redirectValue}")
            putString("promotion_id", promotion.promotionId)
            putString("promotion_name", promotion.promotionName)
            putString("label", promotion.label)
        }
        FirebaseAnalytics.getInstance(context).logEvent("select_promotion", bundle)
    }
}
