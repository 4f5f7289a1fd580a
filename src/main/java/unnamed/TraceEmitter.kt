package unnamed

import kotlinx.coroutines.CompletableDeferred

/**
 * Finish signal of one section trace. emit (not suspending, callable from any thread) marks the
 * section done; the flow built on it (TraceFlowBlock) then emits the id once. Later calls are
 * ignored.
 */
class TraceEmitter {
    private val finished = CompletableDeferred<String>()

    fun emit(traceId: String) {
        finished.complete(traceId)
    }

    /** Suspends until emit has been called, and gives its id. */
    suspend fun await(): String = finished.await()
}
