package unnamed

import android.content.Context
import java.security.MessageDigest

/**
 * The local response cache. Each response is kept in the private preferences file
 * "response_cache" under its type code and request key, so it outlives the process.
 */
class CacheSDK(config: CacheConfig) {
    private val preferences = config.application.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** The key of a request text: its SHA-256 in hex. */
    fun createKey(request: String): String =
        MessageDigest.getInstance("SHA-256").digest(request.toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun getResponse(key: String, type: String): String? = preferences.getString(entry(key, type), null)

    fun saveResponse(key: String, type: String, response: String) {
        preferences.edit().putString(entry(key, type), response).apply()
    }

    fun removeResponse(key: String, type: String) {
        preferences.edit().remove(entry(key, type)).apply()
    }

    /** How many responses of this type code are kept. */
    fun countEntries(type: String): Long = preferences.all.keys.count { it.startsWith("$type/") }.toLong()

    private fun entry(key: String, type: String) = "$type/$key"

    private companion object {
        const val FILE = "response_cache"
    }
}
