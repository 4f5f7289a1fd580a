/*
 * Decodes a discount response, grouped as lists of discount items, after passing it through the
 * cache fetcher, and reports the groups or service errors through callbacks. Processing starts in
 * the init block as soon as an instance is constructed. The raw JSON is traced and given to
 * cacheHelper.processResponse, and the JSON returned to its success callback is decoded as a
 * DiscountResponse. Valid data closes the HTTP client and is delivered. Other decoded responses go
 * to the repository's error handler, and undecodable JSON invalidates the cache and reports a
 * generic error.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import unnamed.CacheFetcher
import unnamed.Coroutines
import unnamed.DiscountItem
import unnamed.DiscountResponse
import unnamed.OrderType
import unnamed.ServiceError
import unnamed.t97

internal class HandleCachedNewDiscounts(
    private val repository: NewMyDiscountRepository,
    private val requestParamsDiscount: RequestParamsDiscount,
    private val jsonResponse: String,
    private val cacheHelper: CacheFetcher,
    private val api: HttpClient,
    private val success: (List<List<DiscountItem>>) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {
    init {
        repository.tracer.print(requestParamsDiscount.environment, jsonResponse)

        cacheHelper.processResponse(
            source = repository.cacheSDK,
            orderType = OrderType.MYNEWDISCOUNTS,
            environment = requestParamsDiscount.environment,
            vtexSegment = requestParamsDiscount.vtexSegment,
            currentValue = jsonResponse,
            context = Dispatchers.Main,
            scope = repository.scope,
            successCallback = { cachedJson ->
                val responseDecoded = try {
                    repository.json.decode<DiscountResponse>(
                        repository.json.module().let {
                            Coroutines.serializer(
                                it,
                                t97.b(DiscountResponse::class.java)
                            )
                        },
                        cachedJson
                    )
                } catch (e: Exception) {
                    // A decode exception becomes null, routing to cache invalidation and a generic
                    // error.
                    null
                }

                if (responseDecoded != null) {
                    if (responseDecoded.errors.isEmpty()) {
                        // Data counts as usable only when errors is empty, data is non-null and
                        // data.valid is true. For example, errors empty with valid false falls
                        // through to the error handler with an empty error list.
                        responseDecoded.data?.takeIf { it.valid }?.let { main ->
                            api.close()
                            success.invoke(main.discounts)
                            // Returning from the processResponse lambda here skips the
                            // error-handler call below once success has been reported.
                            return@processResponse
                        }
                    }
                    // Reached for a non-empty errors list or for missing or invalid data. An
                    // error-handler success becomes an empty list of discount groups.
                    repository.errorNewDiscount(
                        environment = requestParamsDiscount.environment,
                        errors = responseDecoded.errors,
                        cacheFetcher = cacheHelper,
                        success = { success.invoke(emptyList()) },
                        failure = { newMyDiscountError -> failure.invoke(newMyDiscountError) }
                    )
                } else {
                    // The cache is invalidated only when cacheSDK exists, while the failure
                    // callback always runs on this branch.
                    repository.cacheSDK?.let { application ->
                        cacheHelper.invalidate(application)
                    }
                    failure.invoke(repository.getGenericError(Exception("Ha ocurrido un error con la conexi\u00f3n: JsonException")))
                }
            }
        )
    }
}
