package unnamed

import com.google.firebase.perf.metrics.Trace

/** Ends a performance trace as failed. */
fun Trace.takError() {
    putAttribute("status", "error")
    stop()
}
