package unnamed

import kotlinx.coroutines.Job

/** newJob() = Job(): the job a view model adds to its coroutine context. */
object JobFactory {
    fun newJob(): AppCoroutineContext = Job()
}
