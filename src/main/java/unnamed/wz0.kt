package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** kotlinx.coroutines' CoroutineScope under its short name: n() is its coroutineContext. */
interface wz0 : CoroutineScope {
    fun n(): CoroutineContext

    override val coroutineContext: CoroutineContext get() = n()
}
