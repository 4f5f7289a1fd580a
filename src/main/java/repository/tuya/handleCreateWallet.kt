/*
 * Decodes a wallet-creation JSON body, closes the HTTP client, then calls success with the data or
 * failure with the errors.
 */
package repository.tuya

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.WalletResponse
import unnamed.WalletResult

internal fun TuyaRepository.handleCreateWallet(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (WalletResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    // Runs before decoding, so the raw body and environment reach tracer.print even if decoding
    // throws.
    tracer.print(environment, jsonResponse)
    val response: WalletResponse = json.let {
        it.decodeFromString<WalletResponse>(jsonResponse)
    }

    when {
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
