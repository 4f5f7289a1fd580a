package unnamed

import android.content.Context
import app.shared.appcompania.shared.cache.AppDatabase
import app.shared.appcompania.shared.cache.AppDatabaseQueries
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.security.MessageDigest

/**
 * The local response cache: each response is a row of the Cache table of the app's database
 * "cache.db" (AppDatabase), under its request key and type code, stamped with the time it was
 * stored, so it outlives the process and can be dropped by age and type.
 */
class CacheSDK(config: CacheConfig) {
    private val queries: AppDatabaseQueries = database(config.application).appDatabaseQueries

    /** The key of a request text: its SHA-256 in hex. */
    fun createKey(request: String): String =
        MessageDigest.getInstance("SHA-256").digest(request.toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun getResponse(key: String, type: String): String? =
        queries.readCacheKey(key, type).executeAsOneOrNull()?.data_?.toString(Charsets.UTF_8)

    fun saveResponse(key: String, type: String, response: String) {
        queries.insertCache(key, type, System.currentTimeMillis(), response.toByteArray(Charsets.UTF_8), null, null)
    }

    /** Drops the request's cached response (the Cache queries remove by request key, whatever the type). */
    fun removeResponse(key: String, type: String) {
        queries.removeEntryById(key)
    }

    /** Drops whatever is kept under [key] (the price checker's temporary list calls it so). */
    fun remove(key: String) = delete(key)

    /** How many responses of this type code are kept. */
    fun countEntries(type: String): Long = queries.countByType(type).executeAsOne()

    /** Drops whatever is kept under [key] (of any type). */
    fun delete(key: String) {
        queries.removeEntryById(key)
    }

    companion object {
        private var context: Context? = null
        private var appDatabase: AppDatabase? = null

        /** The app's cache database (cache.db), opened once per application. */
        fun database(context: Context): AppDatabase = synchronized(this) {
            val application = context.applicationContext
            appDatabase?.takeIf { this.context === application }
                ?: AppDatabase(AndroidSqliteDriver(AppDatabase.Schema, application, "cache.db")).also {
                    this.context = application
                    appDatabase = it
                }
        }
    }
}
