/*
 * Decodes a cash-out JSON body, closes the HTTP client, then calls success with the data or
 * failure with the errors.
 */
package repository.tuya

import unnamed.CashOutResponse
import unnamed.CashOutResult
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun TuyaRepository.handleCashOut(
    jsonResponse: String,
    api: HttpClient,
    success: (CashOutResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val response: CashOutResponse = json.let {
        it.decodeFromString<CashOutResponse>(jsonResponse)
    }
    when {
        // Any error wins even when data is present; null data with no errors sends an empty list
        // to failure.
        response.errors.any() ||
                response.data == null -> {
            api.close()
            failure(response.errors)
        }
        else -> {
            api.close()
            success(response.data)
        }
    }
}
