package unnamed

import com.google.firebase.perf.metrics.Trace

/** Ends a performance trace as failed (the error end of traceSuccess). */
fun Trace.stopTraceWithError() {
    putAttribute("status", "error")
    stop()
}
