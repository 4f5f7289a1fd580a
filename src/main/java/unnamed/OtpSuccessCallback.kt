package unnamed

/** The answer of getotppuntoscolombia (whether the code went out), handed to the listener with its channel. */
class OtpSuccessCallback(private val listener: GetOtpUseCase.OtpListener, private val method: String, private val useCard: Boolean) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = listener.onOtpResent(success, method, useCard)
}
