/*
 * Lists the cache table operations as an interface: reads return sqldelight Query objects, while
 * inserts, updates and removals return Unit. Most reads come in two overloads. One yields a row
 * class: Cache, CacheSize, CacheSizeByType or CacheSizeStatistics. The other takes a mapper that
 * receives the same columns in the same order as that class's constructor.
 */
package app.shared.appcompania.shared.cache

interface AppDatabaseQueries : com.squareup.sqldelight.Transacter {
  fun cacheSize(): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.CacheSize>

  /**
   * The mapper gets the nullable Long column that CacheSize holds as Sum, and T must be non-null.
   */
  fun <T : Any> cacheSize(mapper: (Long?) -> T): com.squareup.sqldelight.Query<T>

  fun cacheSizeByType(): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.CacheSizeByType>

  fun <T : Any> cacheSizeByType(mapper: (Long?, String) -> T): com.squareup.sqldelight.Query<T>

  fun cacheSizeStatistics(): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.CacheSizeStatistics>

  /**
   * Mapper arguments arrive as type, Count and Sum, in the same order as the CacheSizeStatistics
   * fields, with only Sum nullable.
   */
  fun <T : Any> cacheSizeStatistics(mapper: (String, Long, Long?) -> T): com.squareup.sqldelight.Query<T>

  fun countAll(): com.squareup.sqldelight.Query<Long>

  fun countByType(type: String): com.squareup.sqldelight.Query<Long>

  /**
   * Arguments line up in order with Cache's six fields, and compression and regionId may be null.
   */
  fun insertCache(
    id: String,
    type: String,
    timestamp: Long,
    data_: ByteArray,
    compression: String?,
    regionId: ByteArray?
  ): Unit

  fun readAllCache(): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.Cache>

  fun <T : Any> readAllCache(
    mapper: (
      id: String,
      type: String,
      timestamp: Long,
      data_: ByteArray,
      compression: String?,
      regionId: ByteArray?
    ) -> T
  ): com.squareup.sqldelight.Query<T>

  fun readCache(id: String): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.Cache>

  fun <T : Any> readCache(id: String,
      mapper: (
        id: String,
        type: String,
        timestamp: Long,
        data_: ByteArray,
        compression: String?,
        regionId: ByteArray?
      ) -> T
  ): com.squareup.sqldelight.Query<T>

  fun readCacheKey(id: String, type: String): com.squareup.sqldelight.Query<app.shared.appcompania.shared.cache.Cache>

  fun <T : Any> readCacheKey(
    id: String,
    type: String,
    mapper: (
      id: String,
      type: String,
      timestamp: Long,
      data_: ByteArray,
      compression: String?,
      regionId: ByteArray?
    ) -> T
  ): com.squareup.sqldelight.Query<T>

  fun removeAllCache(): Unit

  fun removeEntryByAgeOlder(timestamp: Long): Unit

  fun removeEntryByAgeOlderByType(timestamp: Long, type: String): Unit

  fun removeEntryById(id: String): Unit

  override fun transaction(noEnclosing: Boolean, body: com.squareup.sqldelight.Transacter.Transaction.() -> Unit): Unit

  fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: Any.() -> R): R

  /**
   * Unlike insertCache, this takes timestamp first and then id before type; since id and type are
   * both String, swapping them still compiles.
   */
  fun updateCache(
    timestamp: Long,
    id: String,
    type: String
  ): Unit
}
