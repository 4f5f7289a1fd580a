package unnamed

/**
 * A promotion seen or chosen on a screen, for analytics (view_promotion / select_promotion):
 * where (screen, position), what (title, redirect type and value, promotion id and name) and the
 * event's name.
 */
data class PromotionEvent(
    val screen: String,
    val position: Int,
    val title: String,
    val type: String,
    val value: String,
    val promotionId: String,
    val promotionName: String,
    val eventName: String
)
