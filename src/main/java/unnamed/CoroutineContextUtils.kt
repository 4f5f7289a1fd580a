package unnamed

import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** cancel(context) cancels the context's job. */
object CoroutineContextUtils {
    fun cancel(context: CoroutineContext) = context.cancel()
}
