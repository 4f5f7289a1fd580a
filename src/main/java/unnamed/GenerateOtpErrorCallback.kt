package unnamed

import com.google.firebase.perf.metrics.Trace

/** generateotp's failure: stops the request's trace and tells the listener. */
class GenerateOtpErrorCallback(
    private val trace: Trace,
    private val listener: GenerateWalletRequestOTPUseCase.Listener
) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        trace.stop()
        listener.onOtpRequestFailure(errors)
    }
}
