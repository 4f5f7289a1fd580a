/*
 * Declares the database entry point. The companion's invoke builds an instance from an SqlDriver,
 * and Schema exposes the driver schema; both delegate to SharedCode helpers called on
 * AppDatabase's class. Queries are reached through appDatabaseQueries, and transactions come from
 * Transacter.
 */
package app.shared.appcompania.shared.cache

import app.shared.appcompania.shared.cache.SharedCode.getSchema
import app.shared.appcompania.shared.cache.SharedCode.newInstance

interface AppDatabase : com.squareup.sqldelight.Transacter {
  val appDatabaseQueries: AppDatabaseQueries

  override fun transaction(noEnclosing: Boolean, body: com.squareup.sqldelight.Transacter.Transaction.() -> Unit): Unit

  fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: Any.() -> R): R

  companion object {
    public operator fun invoke(driver: com.squareup.sqldelight.db.SqlDriver): AppDatabase {
      return AppDatabase::class.newInstance(driver)
    }

    public val Schema: com.squareup.sqldelight.db.SqlDriver.Schema
      get() = AppDatabase::class.getSchema()
  }
}
