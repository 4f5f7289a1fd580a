package unnamed

/** The errors of getotppuntoscolombia, handed to the listener. */
class OtpErrorCallback(private val useCase: GetOtpUseCase, private val listener: GetOtpUseCase.OtpListener) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = listener.onValidationError(errors)
}
