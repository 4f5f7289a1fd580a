package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.home.BannerItem

/**
 * The session's stored state as the lobby reads it, in the "data" preferences: tokens, user,
 * delivery method, the banner left pending (e.g. opened from a push before login) and the
 * presale flags.
 */
object SessionStorage {

    fun getPreferences(context: Context): SharedPreferences = SharedPreferenceUtils.getPreferences(context)

    fun getAppTokens(context: Context, version: Int = 1): AppTokens? = SharedPreferenceUtils.getAppTokens(context, version)

    fun getUserData(context: Context): UserProfile? = SharedPreferenceUtils.getUserProfile(context)

    fun isGuestUser(context: Context): Boolean = SharedPreferenceUtils.isGuestUser(context)

    fun getDeliveryMethods(context: Context): DeliveryMethodsModel? = SharedPreferenceUtils.getDeliveryMethod(context)

    fun getPendingBanner(context: Context): BannerItem? = SharedPreferenceUtils.getBannerItem(context)

    fun clearPendingBanner(context: Context) {
        getPreferences(context).edit().remove(PENDING_BANNER).apply()
    }

    /** Drops the presale product kept for the presale flow. */
    fun clearPreSale(context: Context) {
        getPreferences(context).edit().remove(PRESALE_PRODUCT).apply()
    }

    /** Drops the flag that asks the lobby to open the presale flow once. */
    fun removePreSaleFlag(context: Context) {
        getPreferences(context).edit().remove(PRESALE_FLAG).apply()
    }

    private const val PENDING_BANNER = "bannerItem"
    private const val PRESALE_PRODUCT = "ProductPreventa"
    const val PRESALE_FLAG = "flagPreventa"
}
