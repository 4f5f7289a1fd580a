package unnamed

import android.content.Context
import android.content.SharedPreferences
import app.shared.appcompania.shared.cache.AppDatabaseQueries
import com.google.firebase.perf.FirebasePerformance

/**
 * Housekeeping of the local response cache (the Cache table of cache.db that CacheSDK writes,
 * each row stamped with the time it was stored).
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

    /** The cached responses (the Cache table of cache.db). */
    class Store(context: Context) {
        val database = StoreDatabase(context)

        /** Removes the entries of type code type older than maxAgeMs. */
        fun purge(maxAgeMs: Long, type: String) {
            database.cacheDao.removeEntryByAgeOlderByType(System.currentTimeMillis() - maxAgeMs, type)
        }
    }

    /** The cache database's queries. */
    class StoreDatabase(context: Context) {
        val cacheDao: AppDatabaseQueries = CacheSDK.database(context).appDatabaseQueries
    }
}
