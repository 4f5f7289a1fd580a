/*
 * Decodes a payments response, closes the given client, and passes the page to success or the
 * errors to failure.
 */
package repository.profile

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.decodeFromString
import unnamed.PaymentsPage
import unnamed.PaymentsResponse
import unnamed.ServiceError

internal suspend fun ProfileRepository.handlePayments(
    apiResponse: HttpResponse,
    jsonResponse: String,
    api: HttpClient,
    success: (pastPaymentsPagePaths: PaymentsPage) -> Unit,
    failure: (error: List<ServiceError>) -> Unit
) {
    println(apiResponse)

    val data = json.decodeFromString<PaymentsResponse>(jsonResponse)

    // An empty errors list alone selects success, so data is not checked for null here.
    if (data.errors.isEmpty()) {
        api.close()
        success(data.data)
    } else {
        api.close()
        failure(data.errors)
    }
}
