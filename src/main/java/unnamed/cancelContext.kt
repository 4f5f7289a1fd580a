package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel

/** Cancels the context's job, and with it every coroutine started in the context. */
fun cancelContext(context: CoroutineContext) = context.cancel()
