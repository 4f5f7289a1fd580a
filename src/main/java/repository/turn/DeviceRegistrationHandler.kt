/*
 * Uses a device-lookup JSON reply to choose a second repository call: a missing device goes to
 * registerDevice, and an existing one goes to updateDevice, both with the same request and tokens.
 * execute does not close the HTTP client itself. It passes api into the result and failure
 * callbacks, which close the client when the second call reports back and then forward to the
 * caller's success or failure.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.DeviceLookupResponse
import unnamed.DeviceRequest
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal class DeviceRegistrationHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val deviceRequest: DeviceRequest,
    private val accessTokenBearer: String,
    private val accessToken: String,
    private val api: HttpClient,
    private val success: (String) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val responseModel: DeviceLookupResponse = repository.json.decodeFromString(jsonResponse)

        // An unknown device gets registered, a known one gets updated
        if (responseModel.device == null) {
            // RegisterResultCallback forwards only a non-null deviceId, so on this branch success
            // may not run even after a successful registration.
            repository.registerDevice(
                enviroment = environment,
                registerDevice = deviceRequest,
                iAccessTokenBearer = accessTokenBearer,
                accessToken = accessToken,
                success = RegisterResultCallback(api, success),
                failure = RegisterFailureCallback(api, failure)
            )
        } else {
            repository.updateDevice(
                enviroment = environment,
                registerDevice = deviceRequest,
                iAccessTokenBearer = accessTokenBearer,
                accessToken = accessToken,
                success = UpdateResultCallback(api, success),
                failure = UpdateFailureCallback(api, failure)
            )
        }
    }

}
