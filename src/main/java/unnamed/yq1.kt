@file:OptIn(ExperimentalForInheritanceCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow

/** Statics of kotlinx.coroutines under their short names: c = MutableStateFlow(v), k/l = cancel. */
object yq1 {
    fun <T> c(value: T): ga8<T> = StateFlowAdapter(MutableStateFlow(value))

    fun k(context: CoroutineContext, cause: CancellationException?) = context.cancel(cause)

    fun l(context: CoroutineContext) = context.cancel()

    private class StateFlowAdapter<T>(flow: MutableStateFlow<T>) : ga8<T>, MutableStateFlow<T> by flow
}
