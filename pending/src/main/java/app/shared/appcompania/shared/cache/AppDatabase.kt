package app.shared.appcompania.shared.cache

import app.shared.appcompania.shared.cache.SharedCode.getSchema
import app.shared.appcompania.shared.cache.SharedCode.newInstance

interface AppDatabase : unnamed.Transacter {
  val appDatabaseQueries: AppDatabaseQueries

  override fun transaction(noEnclosing: Boolean, body: unnamed.Transaction.() -> Unit): Unit

  fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: Any.() -> R): R

  companion object {
    /**
     * Builds the implementation reflectively from the class through newInstance, bound to the
     * given driver.
     */
    public operator fun invoke(driver: unnamed.SqlDriver): AppDatabase {
      return AppDatabase::class.newInstance(driver)
    }

    /**
     * Resolved anew on each read.
     */
    public val Schema: unnamed.SqlDriver.Schema
      get() = AppDatabase::class.getSchema()
  }
}
