package unnamed

import android.content.Context
import com.syverio.appcompania.models.securityrepository.GetAppTokens

/** The app's stored tokens (SharedPreferenceUtils) in the GetAppTokens shape the list screens take. */
object AppTokensHelper {
    fun getAppTokens(context: Context, version: Int): GetAppTokens? =
        SharedPreferenceUtils.getAppTokens(context, version)?.let {
            GetAppTokens(it.iaccessToken, 0L, it.accessToken, it.refreshToken.orEmpty(), it.expiresIn ?: 0L, 0L)
        }

    /** The signed-in user's stored profile, whose document (type and number) the stickers are asked with. */
    fun getUserDocument(context: Context): UserProfile? = SharedPreferenceUtils.getUserProfile(context)
}
