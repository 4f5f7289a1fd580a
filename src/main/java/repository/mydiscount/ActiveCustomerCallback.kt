/*
 * Traces and decodes a raw JSON reply into an ActiveCustomer, closes the HTTP client, then invokes
 * either success or failure, never both.
 */
package repository.mydiscount

import unnamed.ActiveCustomer
import unnamed.ActiveCustomerResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.activeCustomerCallback(
        enviroment: Environment,
        jsonResponse: String,
        api: HttpClient,
        success: (ActiveCustomer) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    val activeCustomerResponse = json.decodeFromString<ActiveCustomerResponse>(jsonResponse)
    // A reply with no errors but null data still goes to failure, which then gets an empty list.
    if (activeCustomerResponse.errors.isEmpty() && activeCustomerResponse.data != null) {
        // Success
        api.close()
        success(activeCustomerResponse.data!!)
    } else {
        // Failure
        api.close()
        failure(activeCustomerResponse.errors)

    }
}
