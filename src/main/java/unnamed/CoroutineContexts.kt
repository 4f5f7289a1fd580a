package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** Job factory: create() = Job(); cancel(context) cancels the context's job. */
object CoroutineContexts {
    fun create(): Job = Job()
    fun cancel(context: CoroutineContext) = context.cancel()
}
