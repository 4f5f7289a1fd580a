package unnamed

import com.google.firebase.perf.metrics.Trace

/** Starts a Firebase Performance trace. */
fun startTrace(trace: Trace) = trace.start()
