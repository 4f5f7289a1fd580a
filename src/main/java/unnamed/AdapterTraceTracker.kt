package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Marks when an adapter has shown its first data. Each trace(name) flow emits name once, after
 * finish(); flows collected after that emit at once.
 */
class AdapterTraceTracker {

    private val finished = CompletableDeferred<Unit>()

    val isFinished: Boolean
        get() = finished.isCompleted

    fun trace(name: String): Flow<String> = flow {
        finished.await()
        emit(name)
    }

    fun finish() {
        finished.complete(Unit)
    }
}
