/*
 * Closes the HTTP client when the update returns, then passes the response's deviceId straight to
 * success.
 */
package repository.turn

import unnamed.DeviceResponse
import io.ktor.client.HttpClient

internal class UpdateResultCallback constructor(
    private val api: HttpClient,
    private val success: (String) -> Unit
): (DeviceResponse) -> Unit {
    override fun invoke(data: DeviceResponse) {
        api.close()
        success(data.deviceId)
    }
}
