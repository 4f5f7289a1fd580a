package unnamed

/** The job a view model adds to its coroutine context. */
typealias AppCoroutineContext = kotlinx.coroutines.CompletableJob
