package unnamed

import com.google.firebase.perf.metrics.Trace

/** Ends a performance trace. */
fun Trace.finishTrace() = stop()
