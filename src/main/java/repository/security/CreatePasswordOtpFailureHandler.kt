/*
 * Wraps a failure callback as a function object that forwards each error list to it unchanged.
 */
package repository.security

import unnamed.ServiceError

internal class CreatePasswordOtpFailureHandler(private val failure: (List<ServiceError>) -> Unit) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        failure.invoke(errors)
    }
}
