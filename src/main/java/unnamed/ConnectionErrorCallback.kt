package unnamed

/** getlastconnection's failure: the listener gets the errors. */
class ConnectionErrorCallback(private val listener: GetLastConnectionUseCase.LastConnectionListener) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = listener.onErrors(errors)
}
