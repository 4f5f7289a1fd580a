package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** kotlinx CoroutineScope(context) as CoroutineScopes.create(context). */
object CoroutineScopes {
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
