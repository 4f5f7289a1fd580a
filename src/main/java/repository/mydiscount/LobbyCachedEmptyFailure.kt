package repository.mydiscount

import unnamed.ServiceError

/**
 * Returns a lambda that passes the error list to failure unchanged.
 */
internal fun lobbyCachedEmptyFailure(failure: (List<ServiceError>) -> Unit): (List<ServiceError>) -> Unit = { errors ->
    failure(errors)
}
