/*
 * Logs, decodes and settles an iOS register-user JSON reply, closing the client before calling one
 * of the two callbacks.
 */
package repository.smileid

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.RegisterUserResponse
import unnamed.RegisterUserResult
import unnamed.ServiceError

internal fun SmileIdRepository.handleRegisterUserIosResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (result: RegisterUserResult) -> Unit,
    failure: (serviceErrorList: List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)

    val registerUserResponse =
        json.decodeFromString<RegisterUserResponse>(jsonResponse)

    // Success needs no errors and a result; empty errors with a null result still reach failure,
    // with an empty list.
    if (registerUserResponse.errors.isEmpty() && registerUserResponse.result != null) {
        api.close()

        success(registerUserResponse.result)
    } else {
        api.close()

        failure(registerUserResponse.errors)
    }
}
