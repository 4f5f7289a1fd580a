package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Plain values kept in the app's "data" preferences. */
class StorageDataHelper(context: Context) {

    val sharedPref: SharedPreferences = SharedPreferenceUtils.getPreferences(context)

    fun save(key: String, value: String) {
        sharedPref.edit().putString(key, value).apply()
    }
}
