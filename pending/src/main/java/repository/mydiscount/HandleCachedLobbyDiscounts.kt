/*
 * Decodes a lobby discount response after passing it through the cache fetcher, then reports
 * either the discount list or service errors through callbacks. All work runs in the init block,
 * so constructing an instance starts the processing. The raw JSON is traced and handed to
 * cacheHelper.processResponse. The JSON that comes back to the success callback is decoded as a
 * LobbyDiscountResponse. A clean response closes the HTTP client and yields its discounts, error
 * responses go to the repository's error handler, and undecodable JSON invalidates the cache and
 * yields a generic error.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import unnamed.CacheFetcher
import unnamed.Coroutines
import unnamed.DiscountItem
import unnamed.LobbyDiscountResponse
import unnamed.OrderType
import unnamed.ServiceError
import unnamed.t97

internal class HandleCachedLobbyDiscounts(
    private val repository: NewMyDiscountRepository,
    private val requestParamsDiscount: RequestParamsDiscount,
    private val jsonResponse: String,
    private val cacheHelper: CacheFetcher,
    private val api: HttpClient,
    private val success: (List<DiscountItem>) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {
    init {
        repository.tracer.print(requestParamsDiscount.environment, jsonResponse)
        cacheHelper.processResponse(
            repository.cacheSDK,
            OrderType.MYNEWDISCOUNTSLOBBY,
            requestParamsDiscount.environment,
            requestParamsDiscount.vtexSegment,
            jsonResponse,
            Dispatchers.Main,
            repository.scope,
            successCallback = { cachedJson ->
                val responseDecoded = try {
                    // The JSON decoded here is the value handed back by processResponse, which may
                    // differ from jsonResponse.
                    repository.json.decode<LobbyDiscountResponse>(
                        repository.json.module().let {
                            Coroutines.serializer(
                                it,
                                t97.b(LobbyDiscountResponse::class.java)
                            )
                        },
                        cachedJson
                    )
                } catch (e: Exception) {
                    // Any decoding exception becomes null, so it takes the
                    // invalidate-and-generic-error branch below instead of escaping the callback.
                    null
                }

                if (responseDecoded != null) {
                    // Both conditions are required: a response with no errors but null discounts
                    // still goes to the error handler, with an empty error list.
                    if (responseDecoded.errors.isEmpty() && responseDecoded.discounts != null) {
                        api.close()
                        success.invoke(responseDecoded.discounts)
                    } else {
                        // If the error handler reports success, the caller receives an empty
                        // discount list rather than a failure.
                        repository.errorNewDiscount(
                            environment = requestParamsDiscount.environment,
                            errors = responseDecoded.errors,
                            cacheFetcher = cacheHelper,
                            success = { success.invoke(emptyList()) },
                            failure = { newMyDiscountLobbyError -> failure.invoke(newMyDiscountLobbyError) }
                        )
                    }
                } else {
                    // Invalidation happens only when cacheSDK is non-null, but the generic failure
                    // is reported either way.
                    repository.cacheSDK?.let { application -> cacheHelper.invalidate(application) }
                    failure.invoke(repository.getGenericError(Exception("Ha ocurrido un error con la conexi\u00f3n: JsonException")))
                }
            }
        )
    }
}
