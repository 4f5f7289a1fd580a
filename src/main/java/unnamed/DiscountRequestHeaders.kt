package unnamed

/** Headers sent with a discounts request: app version, device id and a per-request session id. */
data class DiscountRequestHeaders(
    val versionCode: String,
    val deviceId: String,
    val sessionId: String
)
