package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel

/**
 * Stored values of the discount screens, in the app's "data" preferences: the last searches (a
 * JSON list under "lastSearchedListNewMyDiscount") and the chosen delivery method ("deliveryMethod").
 */
object PreferenceStorage {
    const val LAST_SEARCHED = "lastSearchedListNewMyDiscount"
    const val DELIVERY_METHOD = "deliveryMethod"

    /** The last searches, newest first; empty when none or unreadable. */
    fun getLastSearchedList(context: Context): MutableList<String> {
        val json = SharedPreferenceUtils.getPreferences(context).getString(LAST_SEARCHED, null) ?: return mutableListOf()
        return try {
            Gson().fromJson<MutableList<String>>(json, object : TypeToken<MutableList<String>>() {}.type) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /** The last searches under the search screen's name. */
    fun getLatestSearches(context: Context): MutableList<String> = getLastSearchedList(context)

    fun getDeliveryMethod(context: Context): DeliveryMethodsModel? {
        val json = SharedPreferenceUtils.getPreferences(context).getString(DELIVERY_METHOD, null) ?: return null
        return try {
            Gson().fromJson(json, DeliveryMethodsModel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveString(preferences: PreferenceStorage, context: Context, key: String, value: String) {
        SharedPreferenceUtils.getPreferences(context).edit().putString(key, value).apply()
    }
}
