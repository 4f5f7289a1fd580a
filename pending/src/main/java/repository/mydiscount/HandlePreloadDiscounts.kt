/*
 * Decodes a preload discount response and reports through callbacks whether it was accepted, with
 * all work running in the init block at construction. Unlike the cached handlers, the JSON is
 * decoded directly, with no cache step.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.PreloadDiscountResponse
import unnamed.ServiceError
import unnamed.decodeJson

internal class HandlePreloadDiscounts(
    private val repository: NewMyDiscountRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val success: (Boolean) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {
    init {
        repository.tracer.print(environment, jsonResponse)
        val responseDecoded = PreloadDiscountResponse::class.java.decodeJson(
            repository.json.module(),
            repository.json,
            jsonResponse
        )
        // Success needs both an empty errors list and non-null data; if either check fails, the
        // response goes to the error handler.
        if (responseDecoded.errors.isEmpty() && responseDecoded.data != null) {
            api.close()
            success.invoke(true)
        } else {
            // The client is closed on both branches, before the error handler runs.
            api.close()
            // No success callback or cache fetcher is passed, so this path can only end in the
            // failure callback.
            repository.errorNewDiscount(
                environment = environment,
                errors = responseDecoded.errors,
                failure = { newMyDiscountError -> failure.invoke(newMyDiscountError) }
            )
        }
    }
}
