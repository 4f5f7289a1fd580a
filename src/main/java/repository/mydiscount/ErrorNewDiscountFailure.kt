/*
 * Returns a lambda that passes the error list to failure unchanged, with no changes.
 */
package repository.mydiscount

import unnamed.ServiceError

internal fun errorNewDiscountFailure(failure: (List<ServiceError>) -> Unit): (List<ServiceError>) -> Unit =
    { genericError: List<ServiceError> ->
        failure(genericError)
    }
