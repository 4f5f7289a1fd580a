package unnamed

import com.syverio.appcompania.models.soat.SoatItem
import com.google.gson.Gson
import android.content.Context
import android.content.SharedPreferences

/** Plain values kept in the app's "data" preferences. */
class StorageDataHelper(context: Context) {

    val sharedPref: SharedPreferences = SharedPreferenceUtils.getPreferences(context)
    val preferences: SharedPreferences get() = sharedPref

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

    fun getBoolean(key: String): Boolean = sharedPref.getBoolean(key, false)

    fun saveBoolean(key: String, value: Boolean) {
        sharedPref.edit().putBoolean(key, value).apply()
    }

    /** The saved SOAT consultations, newest first, as the one element of the result. */
    fun readSoatItems(context: Context): List<Array<SoatItem>>? {
        val json = sharedPref.getString(SOAT_ITEMS, null) ?: return listOf(emptyArray())
        return listOf(Gson().fromJson(json, Array<SoatItem>::class.java) ?: emptyArray())
    }

    /** Keeps a consultation first; an older one of the same plate is replaced. */
    fun saveSoatItem(item: SoatItem) {
        val items = sharedPref.getString(SOAT_ITEMS, null)?.let { Gson().fromJson(it, Array<SoatItem>::class.java)?.toList() }.orEmpty()
        save(SOAT_ITEMS, Gson().toJson(listOf(item) + items.filter { it.license != item.license }))
    }

    /** Removes the consultation at [position] of the saved ones. */
    fun deleteSoatItem(position: Int) {
        val items = sharedPref.getString(SOAT_ITEMS, null)?.let { Gson().fromJson(it, Array<SoatItem>::class.java)?.toMutableList() } ?: return
        if (position in items.indices) items.removeAt(position)
        save(SOAT_ITEMS, Gson().toJson(items))
    }

    private companion object {
        const val SOAT_ITEMS = "soatItems"
    }

    /** A value under key ("" when none), the name the frequent products and the fashion page give getString. */
    fun getData(key: String): String = getString(key)

    fun saveData(key: String, value: String) = save(key, value)
}
