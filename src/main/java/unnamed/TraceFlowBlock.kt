package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Body of the flow of one section trace: waits until the emitter fires and emits its id, then
 * ends. The continuation argument of the compiled lambda is unused.
 */
class TraceFlowBlock(
    val emitter: TraceEmitter,
    continuation: Continuation<*>?
) : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) {
        collector.emit(emitter.await())
    }
}
