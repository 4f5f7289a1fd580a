/*
 * Returns a lambda that passes the error list to failure unchanged.
 */
package repository.mydiscount

import unnamed.ServiceError

internal fun discountCachedEmptyFailure(failure: (List<ServiceError>) -> Unit): (List<ServiceError>) -> Unit = { errors ->
    failure(errors)
}
