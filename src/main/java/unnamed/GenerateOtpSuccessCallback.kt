package unnamed

import com.google.firebase.perf.metrics.Trace

/** generateotp's success: stops the request's trace and tells the listener. */
class GenerateOtpSuccessCallback(
    private val trace: Trace,
    private val listener: GenerateWalletRequestOTPUseCase.Listener
) : (GenerateOtpResponse) -> Unit {
    override fun invoke(response: GenerateOtpResponse) {
        trace.stop()
        listener.onOtpGenerated(GenerateOtpSuccess(response))
    }
}
