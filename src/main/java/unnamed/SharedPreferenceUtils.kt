package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.syverio.appcompania.models.home.BannerItem

/**
 * The app's stored state, in the private preferences file "data": tokens, profile and flags, each
 * kept as JSON under its key.
 */
object SharedPreferenceUtils {
    private const val PREFS = "data"
    private const val APP_TOKENS = "app_tokens"
    private const val PROFILE = "profile"
    private const val BANNER_ITEM = "bannerItem"

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun <T> read(context: Context, key: String, type: Class<T>): T? =
        getPreferences(context).getString(key, null)?.let { Gson().fromJson(it, type) }

    private fun write(context: Context, key: String, value: Any?) {
        getPreferences(context).edit().putString(key, value?.let { Gson().toJson(it) }).apply()
    }

    /** The app tokens, or null when none are stored (no session). */
    fun getAppTokens(context: Context, version: Int = 1): AppTokens? =
        read(context, APP_TOKENS, AppTokens::class.java)

    fun getTokens(context: Context, version: Int = 1): AppTokens? = getAppTokens(context, version)

    fun saveAppTokens(tokens: AppTokens, context: Context) = write(context, APP_TOKENS, tokens)

    fun getProfile(context: Context): UserProfile? = read(context, PROFILE, UserProfile::class.java)

    fun getUserProfile(context: Context): UserProfile? = getProfile(context)

    fun getBannerItem(context: Context): BannerItem? = read(context, BANNER_ITEM, BannerItem::class.java)

    fun saveBannerItem(bannerItem: BannerItem, context: Context) = write(context, BANNER_ITEM, bannerItem)

    /** Drops everything stored (tokens, profile, user and flags): the session ends. */
    fun clear(context: Context) {
        getPreferences(context).edit().clear().apply()
    }
}
