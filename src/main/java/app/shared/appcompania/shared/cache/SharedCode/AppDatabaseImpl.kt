/*
 * Backs AppDatabase with SQLDelight: getSchema exposes the table schema, and newInstance wraps a
 * driver in AppDatabaseImpl, whose queries share that driver and its transactions.
 */
package app.shared.appcompania.shared.cache.SharedCode

import app.shared.appcompania.shared.cache.AppDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/** The database implementation AppDatabase builds through newInstance, with its schema. */
internal fun KClass<AppDatabase>.getSchema(): SqlDriver.Schema = AppDatabaseImpl.Schema

internal fun KClass<AppDatabase>.newInstance(driver: SqlDriver): AppDatabase = AppDatabaseImpl(driver)

/** AppDatabase on a driver: its queries on the Cache table (one row per request key and type). */
internal class AppDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), AppDatabase {
  // The queries get this transacter, so they join this database's transactions.
  override val appDatabaseQueries: AppDatabaseQueriesImpl = AppDatabaseQueriesImpl(this, driver)

  override fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: Any.() -> R): R {
    var result: Any? = null
    // The body passed to transaction returns nothing, so the result is carried out through a local
    // and cast back.
    transaction(noEnclosing) { result = bodyWithReturn(this) }
    @Suppress("UNCHECKED_CAST")
    return result as R
  }

  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    override fun create(driver: SqlDriver) {
      // The table holds one Cache row per (id, type) pair; compression and regionId may be null,
      // and the other columns may not.
      driver.execute(null, """
          |CREATE TABLE Cache (
          |  id TEXT NOT NULL,
          |  type TEXT NOT NULL,
          |  timestamp INTEGER NOT NULL,
          |  data BLOB NOT NULL,
          |  compression TEXT,
          |  regionId BLOB,
          |  PRIMARY KEY (id, type)
          |)
          """.trimMargin(), 0)
    }

    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
    }
  }
}
