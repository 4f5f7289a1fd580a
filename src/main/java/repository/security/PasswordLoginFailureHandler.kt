/*
 * Wraps a failure callback as a function object that passes the errors through unchanged.
 */
package repository.security

import kotlin.Unit
import unnamed.ServiceError

internal class PasswordLoginFailureHandler(private val failure: (errors: List<ServiceError>) -> Unit) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = failure(errors)
}
