/*
 * Stores keyed binary entries in a Cache table through SQLDelight and exposes reads as observable
 * queries. Each read builds a Query tied to one of eight listener lists. Reads with fixed SQL use
 * the library's Query directly, while reads with parameters use inner Query subclasses whose
 * execute binds the values again on every run. Each write runs one statement on the driver and
 * then passes all eight lists to notifyQueries, so any observed query over the table is told to
 * re-run. The typed overloads near the end delegate to the mapper-taking versions, passing
 * constructors of the row and statistic types.
 */
package app.shared.appcompania.shared.cache.SharedCode

import app.shared.appcompania.shared.cache.AppDatabaseQueries
import app.shared.appcompania.shared.cache.Cache
import app.shared.appcompania.shared.cache.CacheSize
import app.shared.appcompania.shared.cache.CacheSizeByType
import app.shared.appcompania.shared.cache.CacheSizeStatistics
import java.util.concurrent.CopyOnWriteArrayList
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.TransacterImpl

/**
 * Extends TransacterImpl so callers can group these writes in transaction blocks; inside a
 * transaction the library holds the notifications until the transaction finishes.
 */
internal class AppDatabaseQueriesImpl(
  private val database: AppDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), AppDatabaseQueries {
  /**
   * A query adds itself to its list when it gains its first listener and leaves when it loses its
   * last one, so each list holds only observed queries; CopyOnWriteArrayList lets a write iterate
   * a list while listeners are added or removed on other threads.
   */
  internal val readCache: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val readCacheKey: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val readAllCache: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val countAll: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val countByType: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val cacheSize: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val cacheSizeByType: MutableList<Query<*>> = CopyOnWriteArrayList()

  internal val cacheSizeStatistics: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * SUM over an empty table gives NULL, hence the Long? parameter; length(data) counts the bytes
   * of a blob, so two rows of 10 and 30 bytes give 40.
   */
  override fun <T : Any> cacheSize(mapper: (Long?) -> T): Query<T> = Query(887305125, cacheSize,
      driver, "AppDatabase.sq", "cacheSize", "SELECT Sum(length(data)) FROM Cache") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * One row per distinct type: types "a" holding 10 bytes and "b" holding 30 give (10, "a") and
   * (30, "b"); the type column is read with !!, so a NULL type would throw.
   */
  override fun <T : Any> cacheSizeByType(mapper: (Long?, String) -> T): Query<T> = Query(742792246,
      cacheSizeByType, driver, "AppDatabase.sq", "cacheSizeByType",
      "SELECT Sum(length(data)),type FROM Cache GROUP BY type") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1)!!
    )
  }

  /**
   * The cursor indexes below must follow the SELECT order type, Count, Sum; Count(id) is never
   * NULL for a group, which the !! relies on, while Sum stays nullable.
   */
  override fun <T : Any> cacheSizeStatistics(mapper: (
    type: String,
    COUNT: Long,
    Sum: Long?
  ) -> T): Query<T> = Query(-1386924376, cacheSizeStatistics, driver,
      "AppDatabase.sq", "cacheSizeStatistics",
      "SELECT type,Count(id),Sum(length(data)) FROM Cache GROUP BY type") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)
    )
  }

  override fun insertCache(
    id: String,
    type: String,
    timestamp: Long,
    data_: ByteArray,
    compression: String?,
    regionId: ByteArray?,
  ) {
    // When the new row collides with an existing one on a unique or primary key, SQLite deletes
    // the old row and inserts this one, so storing the same key twice keeps only the latest
    // values.
    driver.execute(1618825419, """REPLACE INTO Cache(id,type,timestamp,data,compression,regionId) VALUES(?,?,?,?,?,?)""", 6) {
          bindString(1, id)
          bindString(2, type)
          bindLong(3, timestamp)
          bindBytes(4, data_)
          // A null compression or regionId binds SQL NULL, matching the nullable columns the
          // readers expect.
          bindString(5, compression)
          bindBytes(6, regionId)
        }
    // Every query reading the Cache table has to be refreshed after a write.
    notifyQueries(1618825419) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  /**
   * SELECT * returns columns in table order, which the mapper assumes is id, type, timestamp,
   * data, compression, regionId; reordering the table's columns would shift these indexes, and the
   * !! on the first four throw if those columns hold NULL.
   */
  override fun <T : Any> readAllCache(mapper: (
    id: String,
    type: String,
    timestamp: Long,
    data_: ByteArray,
    compression: String?,
    regionId: ByteArray?
  ) -> T): Query<T> = Query(-1309249067, readAllCache, driver, "AppDatabase.sq", "readAllCache",
      "SELECT * FROM Cache") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getString(4),
      cursor.getBytes(5)
    )
  }

  /**
   * The SQL needs a bound id, so this returns a ReadCacheQuery that binds the id on each
   * execution; an unknown id gives an empty result rather than an error.
   */
  override fun <T : Any> readCache(id: String, mapper: (
    id: String,
    type: String,
    timestamp: Long,
    data_: ByteArray,
    compression: String?,
    regionId: ByteArray?
  ) -> T): Query<T> = ReadCacheQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getString(4),
      cursor.getBytes(5)
    )
  }

  /**
   * Matches on both id and type, so an entry stored under the same id with another type is not
   * returned.
   */
  override fun <T : Any> readCacheKey(
    id: String,
    type: String,
    mapper: (
      id: String,
      type: String,
      timestamp: Long,
      data_: ByteArray,
      compression: String?,
      regionId: ByteArray?
    ) -> T,
  ): Query<T> = ReadCacheKeyQuery(id, type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getString(4),
      cursor.getBytes(5)
    )
  }

  override fun removeAllCache() {
    // Removes every row; readers that re-run afterwards see empty lists, a count of 0 and a NULL
    // size sum.
    driver.execute(1823099715, """DELETE FROM Cache""", 0)
    notifyQueries(1823099715) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  override fun removeEntryByAgeOlder(timestamp: Long) {
    // The comparison is strict: with a cutoff of 100, a row stamped 99 is removed and one stamped
    // 100 stays.
    driver.execute(-1083553860, """DELETE FROM Cache WHERE ( timestamp < ?)""", 1) {
          bindLong(1, timestamp)
        }
    // Listeners are notified whether or not any row was deleted.
    notifyQueries(-1083553860) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  override fun removeEntryByAgeOlderByType(timestamp: Long, type: String) {
    // Both conditions must hold; bind 1 is the cutoff and bind 2 the type, in placeholder order.
    driver.execute(853377805, """DELETE FROM Cache WHERE ( timestamp < ?) AND (type = ?)""", 2) {
          bindLong(1, timestamp)
          bindString(2, type)
        }
    notifyQueries(853377805) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  override fun removeEntryById(id: String) {
    // Deletes rows with this id whatever their type.
    driver.execute(1109148354, """DELETE FROM Cache WHERE id = ?""", 1) {
          bindString(1, id)
        }
    notifyQueries(1109148354) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  override fun updateCache(
    timestamp: Long,
    id: String,
    type: String,
  ) {
    // Parameters bind in placeholder order, SET first and then WHERE; if no row matches both id
    // and type nothing changes, yet the lists are still notified.
    driver.execute(1148527803, """UPDATE Cache SET timestamp = ? WHERE (id = ?) AND (type = ?)""", 3) {
          bindLong(1, timestamp)
          bindString(2, id)
          bindString(3, type)
        }
    notifyQueries(1148527803) {
      database.appDatabaseQueries.cacheSizeStatistics +
          database.appDatabaseQueries.readAllCache +
          database.appDatabaseQueries.countByType +
          database.appDatabaseQueries.readCache +
          database.appDatabaseQueries.cacheSizeByType +
          database.appDatabaseQueries.readCacheKey +
          database.appDatabaseQueries.cacheSize +
          database.appDatabaseQueries.countAll
    }
  }

  /**
   * This overload and those after it pass a mapper that builds the value types, so callers get
   * typed rows while the SQL and cursor reading stay in the mapper-taking versions.
   */
  override fun cacheSizeByType(): Query<CacheSizeByType> = cacheSizeByType { Sum, type ->
    CacheSizeByType(
      Sum,
      type
    )
  }

  override fun cacheSizeStatistics(): Query<CacheSizeStatistics> = cacheSizeStatistics { type, COUNT, Sum ->
    CacheSizeStatistics(
      type,
      COUNT,
      Sum
    )
  }

  override fun readAllCache(): Query<Cache> = readAllCache { id, type, timestamp, data_, compression,
      regionId ->
    Cache(
      id,
      type,
      timestamp,
      data_,
      compression,
      regionId
    )
  }

  /**
   * The lambda names its first parameter id_ so it does not shadow the function's id, which is the
   * one bound into the query.
   */
  override fun readCache(id: String): Query<Cache> = readCache(id) { id_, type, timestamp, data_,
      compression, regionId ->
    Cache(
      id_,
      type,
      timestamp,
      data_,
      compression,
      regionId
    )
  }

  override fun readCacheKey(id: String, type: String): Query<Cache> = readCacheKey(id, type) { id_,
      type_, timestamp, data_, compression, regionId ->
    Cache(
      id_,
      type_,
      timestamp,
      data_,
      compression,
      regionId
    )
  }

  /**
   * The nullable sum passes straight through, so CacheSize carries null for an empty table.
   */
  override fun cacheSize(): Query<CacheSize> = cacheSize { Sum ->
    CacheSize(
      Sum
    )
  }

  /**
   * Count always yields one non-NULL row, so the !! holds and an empty table gives 0.
   */
  override fun countAll(): Query<Long> = Query(1475541200, countAll, driver,
      "AppDatabase.sq", "countAll", "SELECT Count(id) FROM Cache") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * An unknown type gives 0 rather than no row, because COUNT without GROUP BY always returns
   * exactly one row.
   */
  override fun countByType(type: String): Query<Long> = CountByTypeQuery(type) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Registered in readCache so that every write re-runs execute with the same bound id.
   */
  // SQLDelight 1.3.0's Transacter has no transactionWithResult: the body's result is kept from a
  // transaction.
  override fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: Any.() -> R): R {
    // transaction returns nothing, so the lambda stores the body's result in this local; if the
    // body throws, the exception leaves through transaction and the cast below never runs.
    var result: Any? = null
    transaction(noEnclosing) { result = bodyWithReturn(this) }
    // R is erased at run time, so this cast is unchecked here and a wrong type would only fail
    // where the caller uses the value.
    @Suppress("UNCHECKED_CAST")
    return result as R
  }

  /**
   * Inner so it can reach the outer driver and readCache list; registering in readCache means
   * every write notifies it, and because execute binds this instance's id, the re-run reads the
   * current rows for the same id.
   */
  inner class ReadCacheQuery<out T : Any>(
    val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(readCache, mapper) {
    /**
     * The cursor is handed to the library's Query, whose result methods read it through the mapper
     * and close it.
     */
    override fun execute(): SqlCursor = driver.executeQuery(301053070, """SELECT * FROM Cache WHERE id = ?""", 1) {
          bindString(1, id)
        }

    /**
     * Labels the query with its source file and statement name, the same form used for the
     * fixed-SQL queries.
     */
    override fun toString(): String = "AppDatabase.sq:readCache"
  }

  /**
   * Each instance keeps its own id and type; notification is per list rather than per key, so
   * every observed ReadCacheKeyQuery re-runs after any write, whatever keys it holds.
   */
  inner class ReadCacheKeyQuery<out T : Any>(
    val id: String,
    val type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(readCacheKey, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(780369649, """SELECT * FROM Cache WHERE (id = ?) AND (type = ?)""", 2) {
          bindString(1, id)
          bindString(2, type)
        }

    override fun toString(): String = "AppDatabase.sq:readCacheKey"
  }

  /**
   * Registered in countByType, so a count for one type is re-run even when a write touched only
   * rows of another type.
   */
  inner class CountByTypeQuery<out T : Any>(
    val type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(countByType, mapper) {
    /**
     * Binds this instance's type on every execution, so a re-run after a write counts the current
     * rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1102345566, """SELECT Count(id) FROM Cache WHERE (type = ?)""", 1) {
          bindString(1, type)
        }

    override fun toString(): String = "AppDatabase.sq:countByType"
  }
}
