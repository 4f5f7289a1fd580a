package repository.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import unnamed.ChooseBuyAndPickUpRequest
import unnamed.ContentTypes
import unnamed.Environment
import unnamed.GuestAddressResponse
import io.ktor.client.HttpClient
import unnamed.MediaTypes
import unnamed.ServiceError
import unnamed.SetAddressRequest
import unnamed.BaseRepository
import unnamed.ProfileContract
import unnamed.ErrorBody

class ProfileRepository : BaseRepository(), ProfileContract {
    fun chooseBuyAndPickUpDelivery(
        enviroment: Environment,
        chooseBuyAndPickUpRequest: ChooseBuyAndPickUpRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        // Returns at once. The outcome arrives only through success or failure.
        scope.launch(Dispatchers.IO) {
            // The client is created outside the try so the catch block can close it if any later
            // step throws.
            val client = HttpClient()
            val url = postChooseBuyAndPickUpUrl(enviroment)
            try {
                val body = json.encodeToString(chooseBuyAndPickUpRequest)

                val resp = client.request {
                    setUrl(url)
                    accept(ContentTypes.Application.Json)
                    contentType(ContentTypes.Application.Json)
                    // The "Bearer " prefix is added here, so callers pass the bare token.
                    setHeader("authorization", "Bearer " + iAccessTokenBearer)
                    setHeader("AuthorizationAPP", accessToken)
                    setHeader("partnerId", partnerId)
                    when (body as Any) {
                        is ErrorBody -> setBody(body)
                        else -> setBody<String>(body)
                    }
                    method = MediaTypes.POST
                }
                // If the body is not a String, the cast throws and the catch below reports it
                // through failure.
                val json = resp().readBody() as String

                // Results are handed over on the Main dispatcher. The client is passed along
                // instead of being closed here.
                withContext(Dispatchers.Main) {
                    chooseBuyAndPickUpResult(enviroment,
                        json, client, success, failure
                    )
                }
            } catch (e: Exception) {
                // The trace is written only when the exception carries a message.
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                // Unlike the success path, failure is invoked on the IO dispatcher, not Main.
                failure(getGenericError(e))
            }
        }
    }

    fun createGuestAddress(
        enviroment: Environment,
        setAddressRequest: SetAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (GuestAddressResponse) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postSetGuestAddressUrl(enviroment)
            try {
                val body = json.encodeToString(setAddressRequest)

                println("Set Addres :: ")

                val resp = client.request {
                    setUrl(url)
                    accept(ContentTypes.Application.Json)
                    contentType(ContentTypes.Application.Json)
                    setHeader("authorization", "Bearer " + iAccessTokenBearer)
                    setHeader("AuthorizationAPP", accessToken)
                    setHeader("partnerId", partnerId)
                    when (body as Any) {
                        is ErrorBody -> setBody(body)
                        else -> setBody<String>(body)
                    }
                    method = MediaTypes.POST
                }
                val json = resp().readBody() as String

                println(json)

                // The parsed result reaches the callbacks on Main. On exceptions, failure runs on
                // the IO dispatcher instead.
                withContext(Dispatchers.Main) {
                    createGuestAddressResult(enviroment,
                        json, client, success, failure
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun deleteAddress(
        enviroment: Environment,
        addressName: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = deleteAddressUrl(enviroment, addressName)
            try {
                val resp = client.request {
                    setUrl(url)
                    accept(ContentTypes.Application.Json)
                    setHeader("authorization", "Bearer " + iAccessTokenBearer)
                    setHeader("AuthorizationAPP", accessToken)
                    setHeader("partnerId", partnerId)
                    // A DELETE with no body, so no content type is set.
                    method = MediaTypes.DELETE
                }
                val json = resp().readBody() as String

                withContext(Dispatchers.Main) {
                    deleteAddressResult(
                        json, client, success, failure
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * addressName is inserted into the query string exactly as given.
     */
    override fun deleteAddressUrl(enviromentConfig: Environment, addressName: String): String {
        val profileApiPath = getApiProfile(enviromentConfig)
        return "${profileApiPath}/deleteaddress?addressName=${addressName}"
    }

    /**
     * Only builds the URL. Nothing is sent from this method.
     */
    override fun deleteUserAccount(enviromentConfig: Environment, email: String): String {
        val profileApiPath = getApiProfile(enviromentConfig)
        return "${profileApiPath}/deleteuseraccount?email=${email}"
    }
}
