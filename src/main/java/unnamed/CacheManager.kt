package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.perf.FirebasePerformance

/**
 * Housekeeping of the local response cache (the preferences file "response_cache" that CacheSDK
 * writes, one entry per "<type>/<key>"). CacheSDK keeps no dates, so the age of an entry is
 * counted from the first purge pass that saw it (kept in "response_cache_ages").
 */
class CacheManager(context: Context) {
    private val appContext = context.applicationContext
    private val settings: SharedPreferences =
        appContext.getSharedPreferences("cache_manager", Context.MODE_PRIVATE)

    /** When the cache was last purged (epoch ms; 0 if never). */
    var lastPurgeTime: Long
        get() = settings.getLong("lastPurgeTime", 0L)
        set(value) {
            settings.edit().putLong("lastPurgeTime", value).apply()
        }

    val performanceInstance: FirebasePerformance by lazy { FirebasePerformance.getInstance() }

    val cacheStore = Store(appContext)

    /** The cached responses with their ages. */
    class Store(context: Context) {
        val database = StoreDatabase(context)

        /** Removes the entries of type code type older than maxAgeMs. */
        fun purge(maxAgeMs: Long, type: String) {
            database.cacheDao.removeEntries(System.currentTimeMillis() - maxAgeMs, "$type/")
        }
    }

    /** The two preference files: the responses and the time each entry was first seen. */
    class StoreDatabase(context: Context) {
        val cacheDao = EntryDao(
            context.getSharedPreferences("response_cache", Context.MODE_PRIVATE),
            context.getSharedPreferences("response_cache_ages", Context.MODE_PRIVATE)
        )
    }

    class EntryDao(private val responses: SharedPreferences, private val ages: SharedPreferences) {
        /** Removes every entry first seen before olderThan (epoch ms). */
        fun removeEntryByAgeOlder(olderThan: Long) {
            removeEntries(olderThan, "")
        }

        /**
         * Stamps entries not seen before with the current time, then removes those under prefix
         * first seen before olderThan, and forgets the dates of entries that are gone.
         */
        fun removeEntries(olderThan: Long, prefix: String) {
            val now = System.currentTimeMillis()
            val keys = responses.all.keys
            val responsesEditor = responses.edit()
            val agesEditor = ages.edit()
            for (key in keys) {
                val firstSeen = ages.getLong(key, -1L)
                if (firstSeen < 0L) {
                    agesEditor.putLong(key, now)
                } else if (key.startsWith(prefix) && firstSeen < olderThan) {
                    responsesEditor.remove(key)
                    agesEditor.remove(key)
                }
            }
            for (key in ages.all.keys) {
                if (key !in keys) {
                    agesEditor.remove(key)
                }
            }
            responsesEditor.apply()
            agesEditor.apply()
        }
    }
}
