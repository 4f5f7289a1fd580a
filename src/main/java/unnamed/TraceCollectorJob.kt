package unnamed

import com.google.firebase.perf.metrics.Trace
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Follows the lobby's section traces (fragment.traceFlows): each section that finishes sets
 * lastTime and is counted on the lobby trace. When every section has finished, the lobby trace
 * gets its total and stops. The continuation argument of the compiled lambda is unused.
 */
class TraceCollectorJob(
    val lastTime: Ref.LongRef,
    val lobbyTrace: Ref.ObjectRef<Trace>,
    val fragment: LobbyFragment,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var sections = 0L
        fragment.traceFlows.collect { traceId ->
            lastTime.element = Date().time
            sections++
            lobbyTrace.element?.putAttribute("last_section", traceId)
        }
        val trace: Trace? = lobbyTrace.element
        if (trace != null) {
            trace.putMetric("sections", sections)
            trace.stop()
        }
    }
}
