package unnamed

import com.google.firebase.perf.metrics.Trace

/** A success callback that stops its trace, then hands the response on. */
class TracedSuccessCallback<T>(
    private val trace: Trace,
    private val onSuccess: (T) -> Unit
) : (T) -> Unit {
    override fun invoke(response: T) {
        trace.stop()
        onSuccess(response)
    }
}
