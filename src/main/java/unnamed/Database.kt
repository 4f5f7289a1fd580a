package unnamed

/** The shared cache database, opened through its driver factory. */
class Database(val driverFactory: DatabaseDriverFactory)
