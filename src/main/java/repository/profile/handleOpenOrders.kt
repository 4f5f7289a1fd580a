/*
 * Traces and prints an open orders JSON reply, decodes it and closes the HTTP client. It then
 * hands the OpenOrder or the reply's errors to the matching callback.
 */
package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OpenOrder
import unnamed.OpenOrdersResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleOpenOrders(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (OpenOrder) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)

    println("json $jsonResponse")

    val openOrdersResponse: OpenOrdersResponse = json.decodeFromString<OpenOrdersResponse>(jsonResponse)

    // Null data with no errors still takes the failure path, with an empty list.
    if (openOrdersResponse.errors.isEmpty() && openOrdersResponse.data != null) {

        api.close()
        success(openOrdersResponse.data)

    } else {

        api.close()
        failure(openOrdersResponse.errors)
    }
}
