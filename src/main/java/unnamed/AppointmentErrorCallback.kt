package unnamed

/** Failure handler of the appointment lookup: hands the errors to the splash's view model. */
class AppointmentErrorCallback(private val viewModel: TurnSplashViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = viewModel.onAppointmentError(errors)
}
