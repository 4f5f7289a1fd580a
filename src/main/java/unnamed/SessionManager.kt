package unnamed

import android.content.Context

/** The stored app tokens and the signed-in user's session, for the discount requests. */
object SessionManager {
    fun getAppTokens(context: Context, version: Int): AppTokens? = SharedPreferenceUtils.getAppTokens(context, version)

    /** The session of the stored profile, or null when no user is signed in. */
    fun getUserSession(context: Context): UserSession? =
        SharedPreferenceUtils.getProfile(context)?.let { UserSession(it.documentNumber.orEmpty()) }
}
