package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel

/** Cancels the coroutines of a context (its job). */
object JobUtils {
    fun cancel(context: CoroutineContext) = context.cancel()
}
