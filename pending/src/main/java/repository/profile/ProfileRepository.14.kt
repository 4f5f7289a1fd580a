package repository.profile

import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AcceptancePushRequest
import unnamed.AcceptancePushResponse
import unnamed.Address
import unnamed.BaseRepository
import unnamed.ErrorBody
import unnamed.Environment
import unnamed.HttpCall
import io.ktor.client.HttpClient
import unnamed.HttpUrlBuilder
import unnamed.MediaTypes
import unnamed.ProfileContract
import unnamed.RequestBuilder
import unnamed.ResponseBodyReader
import unnamed.SaveDataLoginRequest
import unnamed.SaveDataLoginResponse
import unnamed.ServiceError
import unnamed.SetAddressRequest
import unnamed.acceptType
import io.ktor.client.request.header
import unnamed.headers
import unnamed.serializerFor
import unnamed.setUrl
import unnamed.typeInfoOf

class ProfileRepository : BaseRepository, ProfileContract {

    override fun saveAcceptancePush(
        environment: Environment,
        inputRequest: AcceptancePushRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AcceptancePushResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        ) {

        scope.launch(Dispatchers.IO) {
            // Each call gets its own client. It is closed in the catch below if sending or reading
            // fails; otherwise the result function closes it in its finally.
            val client = AppHttpClient()
            val url = postSaveAcceptancePush(environment)
            try {
                val json = getJson()
                // The request is encoded to a JSON string up front, and the builder gets that
                // string with String type info as the body.
                val prototype = json.encode(
                    serializerFor(json.module, typeOf<AcceptancePushRequest>()),
                    inputRequest
                )
                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(url)
                        val contentType = HttpUrlBuilder.Defaults.json
                        headers(contentType)
                        acceptType(contentType)
                        // Two tokens are sent: the bearer token in the standard authorization
                        // header and the app token in AuthorizationAPP.
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is ErrorBody) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = MediaTypes.post
                    },
                    client
                )
                // The whole body is read as text on the IO dispatcher, so only parsing and the
                // callbacks run on Main.
                val bodyText = ResponseBodyReader.readText(call.execute())
                withContext(Dispatchers.Main) {
                    // The client is passed on here so the result function can close it after
                    // parsing.
                    saveAcceptancePushResult(environment, bodyText,client, success, failure)
                }
            }
            catch (e: Exception) {
                // The error is traced only when the exception has a message.
                var str = e.message
                str?.let {
                    getTracer().print(environment, it)
                }
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }


    private suspend fun saveAcceptancePushResult(
        environment: Environment,
        bodyText: String,
        client : HttpClient,
        success: (AcceptancePushResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        try {
            val json = getJson()
            val array = json.decode(
                serializerFor(json.module, typeOf<ServiceResult<Array<AcceptancePushResponse>>>()),
                bodyText
            ) as ServiceResult<Array<AcceptancePushResponse>>

            // An empty data array counts as failure. Errors resolved from the response come first;
            // otherwise a single generic error is reported.
            if (array.data.isEmpty()) {
                val serviceError = array.resolveError()
                failure(serviceError ?: listOf(getGenericError<AcceptancePushResponse?>()))
            }
            else {
                // Only the first element is passed to success; any further elements are dropped.
                success(array.data[0])
            }

        }
        catch ( e: Exception) {
            // Parse errors are not reported; the client is still closed below
        }
        finally {
            // This runs after success or failure, and also after a parse error, so the client is
            // always closed once the response was read.
            client.close()
        }
    }

    // region getSaveDataLogin

    override fun saveDateLogin(
        enviroment: Environment,
        saveDataLoginRequest: SaveDataLoginRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (SaveDataLoginResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val client = AppHttpClient()
            val url = getSaveDateLoginUrl(enviroment)
            try {
                val json = getJson()
                val prototype = json.encode(
                    serializerFor(json.module, typeOf<SaveDataLoginRequest>()),
                    saveDataLoginRequest
                )
                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(url)
                        val contentType = HttpUrlBuilder.Defaults.json
                        headers(contentType)
                        acceptType(contentType)
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        // Unlike the acceptance push call, this request also carries the partner
                        // id header.
                        header("partnerId",partnerId)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is ErrorBody) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = MediaTypes.post
                    },
                    client
                )
                val bodyText = ResponseBodyReader.readText(call.execute())
                withContext(Dispatchers.Main) {
                    saveDateLoginResult(enviroment, bodyText,client,
                        success, failure)
                }

            }
            catch (e: Exception) {
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }

    private suspend fun saveDateLoginResult(
        environment: Environment,
        bodyText: String,
        client : HttpClient,
        success: (SaveDataLoginResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit) {
        try {
            val json = getJson()
            val resultData = json.decode(
                serializerFor(json.module, typeOf<ServiceResult<SaveDataLoginResponse?>>()),
                bodyText
            ) as ServiceResult<SaveDataLoginResponse?>
            // A missing data object means failure, with the same fallback to one generic error
            // when no errors can be resolved.
            if (resultData.data == null) {
                val serviceError = resultData.resolveError()
                failure(serviceError ?: listOf(getGenericError<SaveDataLoginResponse?>()))
            }
            else {
                success(resultData.data)
            }

        }
        catch ( e: Exception) {
            // Decode errors, and exceptions thrown by the success or failure callbacks, are
            // reported as a generic error built from the exception.
            val resultError = getGenericError(e)
            failure(resultError)
        }
        finally {
            client.close()
        }

    }

    // endregion

    override fun setAddress(
        enviroment: Environment,
        setAddressRequest: SetAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<Address>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val client = AppHttpClient()
            val url = postSetAddressUrl(enviroment)
            try {
                val json = getJson()
                val prototype = json.encode(
                    serializerFor(json.module, typeOf<SetAddressRequest>()),
                    setAddressRequest
                )
                println("Set Addres :: ")

                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(url)
                        val contentType = HttpUrlBuilder.Defaults.json
                        headers(contentType)
                        acceptType(contentType)
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId",partnerId)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is ErrorBody) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = MediaTypes.post
                    },
                    client
                )
                val bodyText = ResponseBodyReader.readText(call.execute())
                withContext(Dispatchers.Main) {
                    setAddressResult(enviroment, bodyText,client,
                        success, failure)
                }

            }
            catch(e: Exception) {
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }

    private suspend fun setAddressResult(
        environment: Environment,
        bodyText: String,
        client:HttpClient,
        success: (List<Address>) -> Unit,
        failure: (List<ServiceError>) -> Unit) {
        try {
            val json = getJson()
            // The response wraps an array of SetAddressResponse, and only the addresses are handed
            // on.
            val array = json.decode(
                serializerFor(json.module, typeOf<ServiceResult<Array<SetAddressResponse>>>()),
                bodyText
            ) as ServiceResult<Array<SetAddressResponse>>
            println("Set Addres result :: ")

            // An empty array means failure, with the same fallback to one generic error.
            if (array.data.isEmpty()) {
                val serviceError = array.resolveError()
                failure(serviceError ?: listOf(getGenericError<SetAddressResponse?>()))
            }
            else {
                // Only the address list of the first response is returned.
                success(array.data.get(0).addresses)
            }
        }
        catch ( e: Exception) {
            println("Set Addres :: ${e.message.toString()}")
        }
        finally {
            client.close()
        }
    }

}
