package unnamed

import com.google.firebase.perf.metrics.Trace

/** Starts a performance trace. */
object TraceHelper {
    fun startTrace(trace: Trace) = trace.start()
}
