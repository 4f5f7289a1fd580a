package unnamed

/** getlastconnection's success: the listener gets the last connection. */
class ConnectionSuccessCallback(private val listener: GetLastConnectionUseCase.LastConnectionListener) : (LastConnection) -> Unit {
    override fun invoke(lastConnection: LastConnection) = listener.onLastConnection(lastConnection)
}
