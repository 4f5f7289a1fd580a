package unnamed

/** Success handler of the appointment lookup: hands the appointment to the splash's view model. */
class AppointmentSuccessCallback(private val viewModel: TurnSplashViewModel) : (Appointment) -> Unit {
    override fun invoke(appointment: Appointment) = viewModel.onAppointment(appointment)
}
