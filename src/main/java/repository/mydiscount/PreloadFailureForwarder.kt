package repository.mydiscount

import unnamed.ServiceError

/** Forwards a preload failure to the [failure] callback. */
internal class PreloadFailureForwarder(
    private val failure: (List<ServiceError>) -> Unit,
) : (List<ServiceError>) -> Unit {
    /**
     * Passes the same error list on with no filtering or wrapping.
     */
    override fun invoke(genericError: List<ServiceError>) {
        failure.invoke(genericError)
    }
}
