package unnamed

import kotlinx.serialization.Serializable

/** Body of preloadgetdiscounts: asks the service to prepare the user's coupons ahead of time. */
@Serializable
data class PreloadRequest(
    val versionCode: String? = null,
    val deviceId: String? = null
)
