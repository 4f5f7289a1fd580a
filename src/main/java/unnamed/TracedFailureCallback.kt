package unnamed

import com.google.firebase.perf.metrics.Trace

/** A failure callback that stops its trace, then hands the error on. */
class TracedFailureCallback<T>(
    private val trace: Trace,
    private val onFailure: (T) -> Unit
) : (T) -> Unit {
    override fun invoke(error: T) {
        trace.stop()
        onFailure(error)
    }
}
