package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.syverio.appcompania.models.securityrepository.GetAppTokens

/** The stored preferences as the wallet's use cases read them: the app tokens as GetAppTokens. */
object WalletPreferences {
    fun getAppTokens(context: Context, version: Int = 1): GetAppTokens? =
        SharedPreferenceUtils.getAppTokens(context, version)?.let {
            GetAppTokens(it.iaccessToken, 0L, it.accessToken, it.refreshToken ?: "", it.expiresIn ?: 0L, 0L)
        }

    fun getPreferences(context: Context): SharedPreferences = SharedPreferenceUtils.getPreferences(context)
}
