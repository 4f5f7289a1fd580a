package repository.mydiscount

import unnamed.ServiceError

/** Forwards lobby cache failure to the [failure] callback. */
internal class LobbyFailureForwarder(
    private val failure: (List<ServiceError>) -> Unit,
) : (List<ServiceError>) -> Unit {
    /**
     * Passes the same error list on with no filtering or wrapping.
     */
    override fun invoke(genericError: List<ServiceError>) {
        failure.invoke(genericError)
    }
}
