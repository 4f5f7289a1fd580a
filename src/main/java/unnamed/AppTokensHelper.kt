package unnamed

import android.content.Context
import com.syverio.appcompania.models.securityrepository.GetAppTokens

/** The app's stored tokens (SharedPreferenceUtils) in the GetAppTokens shape the list screens take. */
object AppTokensHelper {
    fun getAppTokens(context: Context, version: Int): GetAppTokens? =
        SharedPreferenceUtils.getAppTokens(context, version)?.let {
            GetAppTokens(it.iaccessToken, 0L, it.accessToken, it.refreshToken.orEmpty(), it.expiresIn ?: 0L, 0L)
        }
}
