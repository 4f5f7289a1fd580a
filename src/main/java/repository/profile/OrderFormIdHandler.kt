/*
 * Posts an email and order form id to the association endpoint, then sends the decoded result to
 * the caller's callbacks. The request carries a bearer token, an app token header and a partner id
 * as JSON. The response body is read in the caller's context, then traced and decoded on
 * Dispatchers.Main. If the response has data and no errors, the HTTP client is closed and the
 * channel association runs next. Otherwise, or on any exception, the client is closed and failure
 * receives errors.
 */
package repository.profile

import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.AssociateBody
import unnamed.AssociateResponse
import unnamed.AssociationResult
import unnamed.createHttpClient
import unnamed.Environment
import unnamed.OrderFormResult
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleOrderFormId(
    enviroment: Environment,
    email: String,
    it: OrderFormResult,
    failure: (List<ServiceError>) -> Unit,
    iAccessTokenBearer: String,
    accessToken: String,
    partnerId: String,
    success: (AssociationResult) -> Unit
) {
    // A new client is created for each call, and each outcome below closes it.
    val api = createHttpClient().client
    val url = postAssociateOrderFormIdUrl(enviroment)
    try {
        val response = api.post(url) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("authorization", "Bearer $iAccessTokenBearer")
            header("AuthorizationAPP", accessToken)
            header("partnerId", partnerId)
            setBody(json.encodeToString(AssociateBody(email, it.orderFormId)))
        }
        val jsonResponse = response.bodyAsText()

        // The success and failure callbacks run on the main dispatcher. A decode error thrown here
        // goes to the catch below.
        withContext(Dispatchers.Main) {
            tracer.print(enviroment, jsonResponse)

            val data = json.decodeFromString<AssociateResponse>(jsonResponse)

            // Both conditions are needed. If errors is empty but data is null, the call takes the
            // failure path with an empty list.
            if (data.errors.isEmpty() && data.data != null) {
                api.close()
                // The association result is reported whether or not the channel association succeeds.
                asociateChannelID(
                    enviroment,
                    iAccessTokenBearer,
                    accessToken,
                    data.data.channelId,
                    partnerId,
                    { success(data.data) },
                    { success(data.data) }
                )
            } else {
                api.close()
                failure(data.errors)
            }
        }
    } catch (ex: Exception) {
        // Any exception in the try block is turned into a generic error for failure, including
        // errors thrown by the callbacks.
        api.close()
        failure(getGenericError(ex))
    }
}
