package unnamed

/** The dispatcher a view model runs its work on. */
typealias AppDispatcher = kotlinx.coroutines.CoroutineDispatcher
