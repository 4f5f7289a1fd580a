package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Plain values kept in the app's "data" preferences. */
class StorageDataHelper(context: Context) {

    val sharedPref: SharedPreferences = SharedPreferenceUtils.getPreferences(context)

    fun save(key: String, value: String) {
        sharedPref.edit().putString(key, value).apply()
    }

    /** Stores a value under key, e.g. the cart's item count ("cartItemsNumber"). */
    fun saveValue(key: String, value: String) {
        save(key, value)
    }

    fun putString(key: String, value: String) = save(key, value)

    /** The text stored under key, or "" when there is none. */
    fun getString(key: String): String = sharedPref.getString(key, null) ?: ""
}
