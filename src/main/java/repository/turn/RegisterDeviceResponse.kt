/*
 * Logs a registration reply through the repository tracer, then decodes it with the repository's
 * shared Json. It closes the given client and passes either the whole RegisterResult to success or
 * its errors to failure.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import unnamed.RegisterResult
import unnamed.ServiceError

open class RegisterDeviceResponse(
    private val trepository: TurnRepository,
    private val enviroment: Environment
) {

    suspend fun processResponse(
        jsonResponse: String,
        api: HttpClient,
        success: (response: RegisterResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        trepository.tracer.print(enviroment, jsonResponse)
        val json: Json = trepository.json
        val deviceList: RegisterResult = json.decodeFromString<RegisterResult>(jsonResponse)
        // An empty error list with a null result still goes to failure, which then gets an empty
        // list.
        if (deviceList.errors.isEmpty() && deviceList.result != null) {
            api.close()
            success(deviceList)
        } else {
            api.close()
            failure(deviceList.errors)
        }

    }

}
