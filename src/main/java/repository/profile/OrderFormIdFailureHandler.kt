/*
 * Wraps a failure callback as a function object that passes each service error list on unchanged.
 */
package repository.profile

import unnamed.ServiceError

internal class OrderFormIdFailureHandler(
    private val failure: (List<ServiceError>) -> Unit
) : (List<ServiceError>) -> Unit {
    override fun invoke(it: List<ServiceError>) {
        failure(it)
    }
}
