/*
 * Logs the raw login reply through the tracer, decodes it and, after closing the client, reports
 * the login or the errors.
 */
package repository.security

import kotlin.Unit
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.PasswordLogin
import unnamed.PasswordLoginResponse
import unnamed.ServiceError

internal fun SecurityRepository.passwordLoginSuccessHandler(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (passwordLogin: PasswordLogin) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    tracer.print(enviroment, jsonResponse)
    val response = json.decodeFromString<PasswordLoginResponse>(string = jsonResponse)
    val errors = response.errors
    val passwordLogin = response.value

    // Success needs no errors and a non-null login; otherwise failure gets the list, which may be
    // empty.
    if (errors.isEmpty() && passwordLogin != null) {
        api.close()
        success.invoke(passwordLogin)
    } else {
        api.close()
        failure.invoke(errors)
    }
}
