/*
 * Posts a new customer address to the profile service on a background coroutine and reports the
 * outcome on the main thread. The body is params.request encoded as UpdateAddressRequest, and the
 * answer is decoded as UpdateAddressResponse. Only the first returned address counts as the saved
 * one. Any exception, whether from transport or decoding, becomes a single ServiceError holding
 * the exception's text.
 */
package repository.profile

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import unnamed.Address
import unnamed.Environment
import unnamed.NewAddressParams
import unnamed.ServiceError
import unnamed.UpdateAddressRequest
import unnamed.UpdateAddressResponse

/**
 * Adds a store-pickup address to the customer (POST prof/addcustomeraddress): success gets the
 * address the profile service saved, failure its errors.
 */
fun ProfileRepository.addCustomerAddress(
    params: NewAddressParams,
    iAccessTokenBearer: String,
    accessToken: String,
    partnerId: String,
    success: (Address) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    // The URL is always built for Environment.PROD, because this function takes no environment
    // parameter.
    val url = "${getApiProfile(Environment.PROD)}/addcustomeraddress"
    // ignoreUnknownKeys lets decoding accept extra fields in the answer. explicitNulls = false
    // leaves null properties out of the encoded body and reads absent nullable fields as null.
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    // A fresh scope is created on each call with no parent job, so the request and its callbacks
    // run regardless of the caller's lifecycle.
    CoroutineScope(Dispatchers.IO).launch {
        // One client is created per call, and it is closed on both the success path and the catch
        // path.
        val client = HttpClient()
        try {
            val response = client.post(url) {
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json)
                header("authorization", "Bearer $iAccessTokenBearer")
                header("AuthorizationAPP", accessToken)
                header("partnerId", partnerId)
                setBody(json.encodeToString(UpdateAddressRequest.serializer(), params.request))
            }
            // The body is read whatever the HTTP status, so a body that does not decode as
            // UpdateAddressResponse throws and lands in the catch below.
            val answer = json.decodeFromString(UpdateAddressResponse.serializer(), response.bodyAsText())
            client.close()
            withContext(Dispatchers.Main) {
                // Example: errors is empty but addresses is empty too. Then saved is null and
                // failure is called with that empty list.
                val saved = answer.addresses.firstOrNull()
                if (answer.errors.isEmpty() && saved != null) success(saved) else failure(answer.errors)
            }
        } catch (e: Exception) {
            client.close()
            // The empty code and e.toString(), which is the exception class plus its message, are
            // all the caller receives for a transport or decode failure.
            withContext(Dispatchers.Main) { failure(listOf(ServiceError("", e.toString()))) }
        }
    }
}
