package unnamed

import androidx.lifecycle.Observer
import com.google.firebase.perf.metrics.Trace
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Measures the lobby's load after a resume: starts the lobby trace ("lobby_load"), waits until
 * both load flags of lobbyLoaded are true and records in times, in ms from loadStart, when the
 * trace started ("start"), when the lobby was loaded ("loaded") and the last section seen by then
 * ("sections"), each also put on the trace. The continuation argument of the compiled lambda is
 * unused.
 */
class LobbyTimesJob(
    val fragment: LobbyFragment,
    val loadStart: Ref.LongRef,
    val times: MutableMap<String, Long>,
    val startTime: Ref.LongRef,
    val lobbyTrace: Ref.ObjectRef<Trace>,
    val lastTime: Ref.LongRef,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val trace = fragment.firebasePerformance.newTrace("lobby_load")
        lobbyTrace.element = trace
        trace.start()
        startTime.element = Date().time
        times["start"] = startTime.element - loadStart.element
        awaitLobbyLoaded()
        times["loaded"] = Date().time - loadStart.element
        if (lastTime.element > 0L) {
            times["sections"] = lastTime.element - loadStart.element
        }
        for ((name, value) in times) {
            trace.putMetric(name, value)
        }
    }

    /** Suspends until lobbyLoaded holds (true, true); the observer leaves with the fragment. */
    private suspend fun awaitLobbyLoaded() {
        val liveData = fragment.lobbyViewModel.lobbyLoaded
        suspendCancellableCoroutine<Unit> { continuation ->
            liveData.observe(fragment, object : Observer<Pair<Boolean, Boolean>> {
                override fun onChanged(value: Pair<Boolean, Boolean>) {
                    if (value.first && value.second) {
                        liveData.removeObserver(this)
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }
            })
        }
    }
}
