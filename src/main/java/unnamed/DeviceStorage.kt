package unnamed

import android.content.Context

/** The device's stored push data: the Firebase messaging token, under "firebaseToken". */
object DeviceStorage {
    fun getFirebaseToken(context: Context): String? =
        SharedPreferenceUtils.getPreferences(context).getString(KEY, null)

    fun saveFirebaseToken(context: Context, token: String) {
        SharedPreferenceUtils.getPreferences(context).edit().putString(KEY, token).apply()
    }

    private const val KEY = "firebaseToken"
}
