/*
 * Wraps a guest failure callback as a function object that passes service error lists on
 * unchanged.
 */
package repository.profile

import unnamed.ServiceError

internal class OrderFormIdGuestFailureHandler(
    private val failure: (List<ServiceError>) -> Unit
) : (List<ServiceError>) -> Unit {
    override fun invoke(it: List<ServiceError>) {
        failure(it)
    }
}
