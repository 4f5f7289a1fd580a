/*
 * Sends a coupon activate or deactivate request on an IO coroutine, then decodes the
 * DiscountResponse on the Main dispatcher. It removes the cached discount and lobby entries and
 * reports through success or failure. The HTTP client is closed on every path before a callback is
 * invoked.
 */
package repository.mydiscount

import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.ActionCouponRequest
import unnamed.DiscountResponse
import unnamed.DiscountResult
import unnamed.ServiceError
import unnamed.getCallFromId

/**
 * type 1 activates and type 2 deactivates; any other value falls back to activate.
 */
fun NewMyDiscountRepository.activateAndDeactivateCoupon(
    type: Int,
    requestParamsDiscount: RequestParamsDiscount,
    actionCouponRequest: ActionCouponRequest,
    success: (DiscountResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    // A fresh scope is built per call, so no caller's scope cancels the launched job.
    CoroutineScope(Dispatchers.IO).launch {
        val api = getCallFromId().client

        val activateEndpoint = when (type) {
            1 -> postActivateCoupon(requestParamsDiscount.environment)
            2 -> postDeactivateCoupon(requestParamsDiscount.environment)
            else -> postActivateCoupon(requestParamsDiscount.environment)
        }

        // These URLs are only used to derive the cache keys that are removed once the response
        // arrives.
        val url1 = postGetDiscounts(requestParamsDiscount.environment)
        val url2 = postGetDiscountsLobby(requestParamsDiscount.environment)

        try {

            val gsonParseJSON = json.encodeToString(actionCouponRequest)

            val httpResponse = api.httpResponse(
                activateEndpoint,
                requestParamsDiscount,
                gsonParseJSON
            )

            httpResponse.bodyAsText().let { jsonResponse ->

                withContext(Dispatchers.Main) {

                    // The raw body is traced before decoding, so it is still printed if decoding
                    // throws.
                    tracer.print(requestParamsDiscount.environment, jsonResponse)

                    json.decodeFromString<DiscountResponse>(jsonResponse).let {

                        // Invalidate the cached discount and lobby responses
                        cacheSDK?.let { cache ->
                            val key1 = cache.getKey(url1)
                            val key2 = cache.getKey(url2)
                            // This runs before the success or error branch, so both outcomes drop
                            // the entries; nothing is removed when cacheSDK is null.
                            cache.remove(key1)
                            cache.remove(key2)
                        }

                        // Both checks must hold: an empty error list with a null result still
                        // takes the error path, with an empty list.
                        if (it.errors.isEmpty() && (it.result != null)) {
                            api.close()
                            success(it.result)
                        } else {
                            api.close()
                            errorNewDiscount(requestParamsDiscount.environment, it.errors) { errors ->
                                failure(errors)
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            api.close()
            // Network and decoding exceptions land here, still on IO rather than Main; a null
            // message becomes an empty string.
            exceptionErrorService(exception.message.orEmpty(), exception, requestParamsDiscount.environment) { genericError ->
                failure(genericError)
            }
        }
    }
}
