/*
 * Closes the HTTP client when registration returns, then forwards the device id to success only
 * when it is non-null.
 */
package repository.turn

import io.ktor.client.HttpClient
import unnamed.RegisterResult

internal class RegisterResultCallback constructor(
    private val api: HttpClient,
    private val success: (String) -> Unit
): (RegisterResult) -> Unit {
    override fun invoke(data: RegisterResult) {
        api.close()
        data.deviceId?.let(success)
    }
}
