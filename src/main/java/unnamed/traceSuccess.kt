package unnamed

import com.google.firebase.perf.metrics.Trace

/** Ends a performance trace as successful. */
fun Trace.traceSuccess() {
    putAttribute("status", "success")
    stop()
}
