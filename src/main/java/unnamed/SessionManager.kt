package unnamed

import android.content.Context

/** The stored app tokens and the signed-in user's session, for the discount requests. */
object SessionManager {
    fun getAppTokens(context: Context, version: Int): AppTokens? = SharedPreferenceUtils.getAppTokens(context, version)

    /** The session of the stored profile, or null when no user is signed in. */
    fun getUserSession(context: Context): UserSession? =
        SharedPreferenceUtils.getProfile(context)?.let { UserSession(it.documentNumber.orEmpty()) }

    /** The address of the stored delivery method, or null when none is chosen. */
    fun getSelectedAddress(context: Context): Address? = SharedPreferenceUtils.getDeliveryMethod(context)?.address

    /** The order form the session is bound to (its id and owner), or null when there is none. */
    fun getLocalOrderForm(context: Context): AssociationResult? = SharedPreferenceUtils.getOrderForm(context)

    /** Whether a screen must check the delivery address on opening (set after an address change). */
    fun shouldCheckAddress(context: Context): Boolean =
        SharedPreferenceUtils.getPreferences(context).getBoolean("checkAddress", false)

    fun saveBoolean(key: String, value: Boolean, context: Context) = SharedPreferenceUtils.saveBoolean(key, value, context)

    /** The signed-in user's profile; null for a guest or when no one is signed in. */
    fun getLoggedUser(context: Context): UserProfile? =
        if (isGuestUser(context)) null else SharedPreferenceUtils.getProfile(context)

    fun isGuestUser(context: Context): Boolean = SharedPreferenceUtils.isGuestUser(context)

    fun getUserProfile(context: Context): UserProfile? = SharedPreferenceUtils.getProfile(context)

    /** The session's order form (its orderFormId), as the list screen reads it. */
    fun getSessionData(context: Context): AssociationResult? = SharedPreferenceUtils.getOrderForm(context)
}
