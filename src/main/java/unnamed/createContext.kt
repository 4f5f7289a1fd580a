package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** A new job for a view model's coroutine context; cancelling it stops what the view model started. */
fun createContext(): CompletableJob = Job()
