package repository.profile

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.Environment
import unnamed.GuestAddressResponse
import unnamed.ProfileContract
import unnamed.ServiceError
import unnamed.UpdateAddressRequest
import unnamed.UpdateAddressResponse
import unnamed.UpdateUserDataRequest
import unnamed.UserProfile

/**
 * Sends profile and address changes as JSON requests. Each call returns at once and reports
 * through the success or failure callback from a coroutine started in scope.
 */
class ProfileRepository(
    private val httpClient: HttpClient,
) : ProfileContract, BaseRepository() {

    override fun updateAddress(
        enviroment: Environment,
        updateAddressRequest: UpdateAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateAddressResponse?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val urlRequest = patchUpdateAddressUrl(enviroment)
            try {
                // Encoding happens inside the try, so a serialization error reaches failure before
                // any request is sent.
                val bodyRequest = json.encodeToString(updateAddressRequest)
                val response = httpClient.patch(urlRequest) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // The caller passes the bare token and the "Bearer " prefix is added here.
                    // AuthorizationAPP and partnerId are sent unchanged.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyRequest)
                }
                val responseBody = response.bodyAsText()
                // Results are delivered on the main dispatcher
                withContext(Dispatchers.Main) {
                    // Decoding runs inside the try, so a body that does not decode to
                    // UpdateAddressResponse goes to failure. An exception thrown by success itself
                    // is also caught, and failure is then called after success.
                    success(json.decodeFromString<UpdateAddressResponse>(responseBody))
                }
            } catch (e: Exception) {
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun updateGuestAddress(
        enviroment: Environment,
        guestUpdateAddressRequest: UpdateAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (GuestAddressResponse?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val urlRequest = postSetGuestAddressUrl(enviroment)
            try {
                val bodyRequest = json.encodeToString(guestUpdateAddressRequest)

                println("Set Addres :: ")
                // Unlike the other two calls, which use PATCH, the guest address is set with POST.
                val response = httpClient.post(urlRequest) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyRequest)
                }
                val responseBody = response.bodyAsText()
                println(responseBody)
                withContext(Dispatchers.Main) {
                    // As in updateAddress, a body that does not decode to GuestAddressResponse, or
                    // a throwing success callback, ends in failure.
                    success(json.decodeFromString<GuestAddressResponse>(responseBody))
                }
            } catch (e: Exception) {
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun updateUserData(
        enviroment: Environment,
        updateUserDataRequest: UpdateUserDataRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val urlRequest = patchUpdateUserDataUrl(enviroment)
            try {
                val bodyRequest = json.encodeToString(updateUserDataRequest)
                val response = httpClient.patch(urlRequest) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyRequest)
                }
                val responseBody = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // The same rule applies here: a body that does not decode to UserProfile, or a
                    // throwing success callback, ends in failure.
                    val userProfile: UserProfile = json.decodeFromString(responseBody)
                    success(userProfile)
                }
            } catch (e: Exception) {
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

}
