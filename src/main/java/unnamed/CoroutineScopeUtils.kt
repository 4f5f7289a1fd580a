package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel

/** cancel(context) cancels the context's job. */
object CoroutineScopeUtils {
    fun cancel(context: CoroutineContext) = context.cancel()
}
