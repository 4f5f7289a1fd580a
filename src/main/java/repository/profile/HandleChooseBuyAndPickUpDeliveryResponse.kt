/*
 * Follows the same steps for a buy-and-pick-up delivery reply: trace the raw text, decode a
 * Boolean result, close the client, then call one callback.
 */
package repository.profile

import unnamed.BuyPickUpResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleChooseBuyAndPickUpDeliveryResponse(environment: Environment, jsonResponse: String,
                                                                               api: HttpClient,
                                                                               success: (Boolean) -> Unit,
                                                                               failure: (List<ServiceError>) -> Unit) {
    tracer.print(environment, jsonResponse)
    val buyPickUpDto = json.decodeFromString<BuyPickUpResponse>(jsonResponse)
    if (buyPickUpDto.errors.isEmpty() && buyPickUpDto.data != null) {
        api.close()
        success(buyPickUpDto.data)
    } else {
        api.close()
        // With null data and empty errors, failure gets an empty list, so callers cannot rely on
        // the list being non-empty.
        failure(buyPickUpDto.errors)
    }
}
