/*
 * Handles a device-update reply by logging it via the repository tracer and decoding a
 * DeviceUpdateResponse with the shared Json. It then closes the client and calls one of the two
 * callbacks.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.DeviceResponse
import unnamed.DeviceUpdateResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import unnamed.ServiceError

open class UpdateDeviceResponse(
    private val trepository: TurnRepository,
    private val enviroment: Environment
) {

    suspend fun processResponse(
        jsonResponse: String,
        api: HttpClient,
        success: (response: DeviceResponse) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        trepository.tracer.print(enviroment, jsonResponse)
        val json: Json = trepository.json
        // If decoding throws, the exception leaves this function before the client is closed or
        // any callback runs.
        val deviceList: DeviceUpdateResponse = json.decodeFromString<DeviceUpdateResponse>(jsonResponse)
        // Only the error list is checked here, and result is passed to success as it stands.
        if (deviceList.errors.isEmpty()) {
            api.close()
            success(deviceList.result)
        } else {
            api.close()
            failure(deviceList.errors)
        }

    }

}
