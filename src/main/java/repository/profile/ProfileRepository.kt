/*
 * Client for the profile web service. Each request method takes its URL from a builder in this
 * class, and every builder starts from getApiProfile. It sends the bearer token and the app token
 * as headers, plus a partnerId header in most calls. It then reports the outcome through success
 * and failure callbacks. Requests run in coroutines launched on the inherited scope. The body is
 * read off the main thread, then usually parsed, or handed with its client to an inherited
 * handler, on the main dispatcher. The cached variants give one sendResponse callback to a cache
 * helper twice: first for a cached answer, then for the fresh network body. The file-wide opt-in
 * lets three methods set request bodies by hand.
 */
@file:OptIn(io.ktor.util.InternalAPI::class, kotlin.ExperimentalStdlibApi::class)

package repository.profile

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.days
import com.soywiz.klock.parse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import repository.tracer.TracerLogs
import unnamed.AcceptancePushRequest
import unnamed.AcceptancePushResponse
import unnamed.Address
import unnamed.AddressCoverageRequest
import unnamed.AddressCoverageResponse
import unnamed.Addresses
import unnamed.AddressesResponse
import unnamed.ApiClient
import unnamed.AppHttpClient
import unnamed.AssociateBody
import unnamed.AssociationResult
import unnamed.BalanceProfileRequest
import unnamed.BalanceRequest
import unnamed.BalanceResponse
import unnamed.BaseRepository
import unnamed.CacheCaseType
import unnamed.CacheConfig
import unnamed.CacheFetcher
import unnamed.CacheResponseHandler
import unnamed.CacheSDK
import unnamed.ChooseAddressRequest
import unnamed.ChooseBuyAndPickUpRequest
import unnamed.City
import unnamed.ClientProvider
import unnamed.CoroutineResultHelper
import unnamed.Coroutines
import unnamed.Department
import unnamed.Dependency
import unnamed.Environment
import unnamed.GeoAddress
import unnamed.GeoAddressResult
import unnamed.GetSegmentRequest
import unnamed.GuestAddressResponse
import unnamed.GuestAddressResult
import unnamed.HeaderUtils
import unnamed.HttpClientProvider
import unnamed.HttpClients
import unnamed.MediaTypes
import unnamed.NetworkClient
import unnamed.NetworkClientProvider
import unnamed.OpenOrders
import unnamed.OpenOrdersResponse
import unnamed.OrderDetail
import unnamed.OrderDetailResponse
import unnamed.OrderFormResult
import unnamed.OrderGroupDetailData
import unnamed.OrderGroupDetailRequest
import unnamed.OrderGroupDetailResponse
import unnamed.OrderType
import unnamed.OrdersPage
import unnamed.OrdersResponse
import unnamed.OtpRequest
import unnamed.OtpRequest2
import unnamed.OtpResponse
import unnamed.PaymentsResult
import unnamed.PolicyResponse
import unnamed.Product
import unnamed.ProfileContract
import unnamed.ProfileResponse
import unnamed.PuntosColombiaRequest
import unnamed.PuntosColombiaResponse
import unnamed.RequestUrlUtils
import unnamed.SaveDataLoginRequest
import unnamed.SaveDataLoginResponse
import unnamed.ServiceResult
import unnamed.SegmentResponse
import unnamed.ServiceError
import unnamed.SetAddressRequest
import unnamed.SetAddressResponse
import unnamed.TopicsResult
import unnamed.Transaction
import unnamed.UpdateAddressRequest
import unnamed.UpdateAddressResponse
import unnamed.UpdateUserDataRequest
import unnamed.UserProfile
import unnamed.UsualOrderEnvelope
import unnamed.UsualOrderRequest
import unnamed.UsualOrderResponse
import unnamed.headers
import unnamed.typeInfoOf

class ProfileRepository : BaseRepository(), ProfileContract {

    /**
     * Null until setupCache runs. The cached methods pass it unchanged to their cache helper. Only
     * usualOrderCached tests it for null; when it is null, that method sends the network body
     * straight to its own callback.
     */
    internal var cacheSDK: CacheSDK? = null

    /**
     * Logger personalizado do SDK.
     *
     * O logger personalizado permite controlar como os logs são exibidos e gerenciados.
     */
    var tracer = TracerLogs()

    /**
     * The client of updateAddress, updateGuestAddress and updateUserData. They close it when a
     * call fails, so a closed client is replaced by a new one on the next use.
     */
    private var openHttpClient: HttpClient? = null
    /**
     * HttpClient is a CoroutineScope, so isActive becomes false once close has completed its job.
     * The getter then takes HttpClients.client, stores it and returns it in place of the closed
     * instance.
     */
    private val httpClient: HttpClient
        get() = openHttpClient?.takeIf { it.isActive } ?: HttpClients.client.also { openHttpClient = it }


    /**
     * Posts an empty JSON body to the create endpoint. It hands the raw text, together with the
     * client, to handleCreateOrderFormIdResponse on the main dispatcher. Within this class, only
     * getOrderFormId and getOrderFormIdGuest call it.
     */
    private fun createOrderFormId(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((OrderFormResult) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        println("Entró a crear order formId")
        scope.launch(Dispatchers.IO) {
            // The client comes from the helper's result object; this same instance goes to the
            // handler and is closed in the catch below.
            val tl = CoroutineResultHelper.fromResult(Unit).client
            val url = postCreateOrderFormIdUrl(enviroment)
            try {
                // The word "Bearer " is prefixed only to iAccessTokenBearer. accessToken and
                // partnerId travel exactly as the caller passed them.
                val response = tl.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // An empty string body still goes out with the JSON content type set above.
                    setBody("")
                }
                val result = response.bodyAsText()
                // The body was read completely on IO, so only parsing and callbacks run on the
                // main dispatcher.
                withContext(Dispatchers.Main) {
                    handleCreateOrderFormIdResponse(
                        enviroment,
                        result,
                        tl,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                // Any exception reaches this catch, including one thrown by the handler inside
                // withContext. In that case failure runs on the IO dispatcher, not on the main
                // one.
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }
    }

    /**
     * Wraps any exception as a single error with code "1" and a fixed connection-error prefix. The
     * exception text is appended through a string template, so a null message shows up as the text
     * "null". For example, a message "timeout" yields one error whose text ends in ": timeout". It
     * is public, so callers outside these request methods can build the same shape.
     */
    fun getGenericError(exception: Exception): List<ServiceError> {
        // List(1) always builds exactly one element; callers never receive an empty list from this
        // path.
        return List(1) { ServiceError("1", "Ha ocurrido un error con la conexión: ${exception.message}") }
    }

    /**
     * Keeps an order only when its status equals one of the two strings exactly; the comparison is
     * case-sensitive. Only the LISTORDERSCG callbacks use it, and it drops every other status.
     */
    private fun statusFilter(status: String): Boolean {
        return status == "Preparando pedido" || status == "Listo para recoger"
    }


    /**
     * Sends a PUT with an empty body to the channel-association endpoint, with the order form id
     * in the path. Unlike createOrderFormId, it sets no Accept header. The text and client go to
     * handleAsociateChannelIdResponse on the main dispatcher.
     */
    fun asociateChannelID(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        orderFormId: String,
        partnerId: String,
        success: ((OrderFormResult) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val tl = CoroutineResultHelper.fromResult(Unit).client
            // putAssociateChannelID appends orderFormId to the path exactly as given, with no
            // encoding.
            val url = putAssociateChannelID(enviroment, orderFormId)
            try {
                // put() follows the same header order as the create call: content type, then the
                // three auth headers.
                val response = tl.put(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody("")
                }
                val result = response.bodyAsText()
                // The handler gets the environment and the client as well, so it can trace and
                // close the connection itself.
                withContext(Dispatchers.Main) {
                    handleAsociateChannelIdResponse(
                        enviroment,
                        result,
                        tl,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                // Transport and handler exceptions alike end here as one generic error.
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }

    }

    /**
     * Posts {email, orderFormId} as AssociateBody JSON to the association endpoint. The handler is
     * also given the three header values. Note the order of the arguments: failure is passed
     * before success.
     */
    fun associateOrderFormId(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        orderFormId: String,
        email: String,
        partnerId: String,
        success: (AssociationResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val tl = CoroutineResultHelper.fromResult(Unit).client
            val url = postAssociateOrderFormIdUrl(enviroment)
            try {
                // Encoding happens inside the try, so a serialization failure is reported through
                // failure as a generic error, not thrown to the caller.
                val body = json.encodeToString(AssociateBody(email, orderFormId))

                val response = tl.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val result = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // The argument order here differs from the method's own parameters: failure
                    // comes before success.
                    handleAssociateOrderFormIdResponse(
                        enviroment,
                        result,
                        tl,
                        iAccessTokenBearer,
                        accessToken,
                        partnerId,
                        failure,
                        success
                    )
                }
            } catch (exception: Exception) {
                // The client is closed before failure runs, so the callback never sees an open
                // connection from this call.
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }


    }

    /**
     * Posts an empty body to changecommertialpolicy, with all four values carried in the query
     * string. It builds the request as a separate HttpRequestBuilder and passes that to post(). No
     * content type is set. The text and client go to handleChangeCommertialPolicyResponse on the
     * main dispatcher.
     */
    fun changeCommertialPolicy(
        enviroment: Environment,
        isInternational: Boolean,
        orderFormId: String,
        sessionToken: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (PolicyResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            // HttpClient() with no arguments creates a new client on the default engine for every
            // call. That client is either closed in the catch or handed to the handler.
            val client = HttpClient()
            // The Boolean is rendered as true or false. orderFormId and sessionToken are inserted
            // into the query without encoding.
            val url = postChangeComertialPolicyUrl(enviroment, isInternational, orderFormId, sessionToken)
            println("url: $url")
            try {

                // Building the request up front keeps every header in one place;
                // client.post(request) then sends it as it stands.
                val request = HttpRequestBuilder().apply {
                    url(url)
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    setBody("")
                }

                // bodyAsText is read immediately, so the response is fully consumed before the
                // dispatcher switch.
                val response = client.post(request).bodyAsText()

                // The response is handled on the main dispatcher
                withContext(Dispatchers.Main) {
                    handleChangeCommertialPolicyResponse(enviroment, response, client, success, failure)
                }

            } catch (e: Exception) {
                // The tracer is called only when the exception carries a message; the failure
                // callback runs either way.
                e.message?.let { tracer.print(enviroment, it) }

                client.close()

                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts the serialized ChooseAddressRequest to chooseaddress. The handler turns the answer
     * into the Boolean that success receives.
     */
    fun chooseAddress(
        enviroment: Environment,
        chooseAddressRequest: ChooseAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            val client = HttpClient()
            val url = postChooseAddressUrl(enviroment)
            try {

                // Serialization uses the class's json configuration and happens inside the try, so
                // a failure here reaches the catch.
                val postBody = json.encodeToString(chooseAddressRequest)

                val request = HttpRequestBuilder().apply {
                    url(url)
                    accept(ContentType.Application.Json)
                    // Both Accept and Content-Type are JSON, because this call carries a JSON
                    // body, unlike changeCommertialPolicy.
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    setBody(postBody)
                }

                // The text is read on the Default dispatcher, where this coroutine was launched.
                val response = client.post(request).bodyAsText()

                // The response is handled on the main dispatcher
                withContext(Dispatchers.Main) {
                    handleChooseAddressResponse(enviroment, response, client, success, failure)
                }

            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }

                client.close()

                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts the serialized pickup request with client.request, setting the POST method explicitly.
     * The body text goes to handleChooseBuyAndPickUpDeliveryResponse on the main dispatcher.
     */
    fun chooseBuyAndPickUpDelivery(
        enviroment: Environment,
        chooseBuyAndPickUpRequest: ChooseBuyAndPickUpRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postChooseBuyAndPickUpUrl(enviroment)
            try {
                val body = json.encodeToString(chooseBuyAndPickUpRequest)

                // request() with method = Post is equivalent to post(); the method line below
                // decides the verb.
                val resp = client.request {
                    url(url)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    when (body as Any) {
                        is OutgoingContent -> setBody(body)
                        else -> setBody<String>(body)
                    }
                    // Without this line, request() would default to GET.
                    method = HttpMethod.Post
                }
                // This local json shadows the class's json property for the rest of the try. The
                // property was already used above to encode the body.
                val json = resp.bodyAsText() as String

                withContext(Dispatchers.Main) {
                    handleChooseBuyAndPickUpDeliveryResponse(enviroment,
                        json, client, success, failure
                    )
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts the address to setguestaddress, the same endpoint updateGuestAddress uses. Here the
     * answer goes through handleCreateGuestAddressResponse and success receives a
     * GuestAddressResult.
     */
    fun createGuestAddress(
        enviroment: Environment,
        setAddressRequest: SetAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (GuestAddressResult) -> Unit, failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A new default client is created per call, as in chooseAddress.
            val client = HttpClient()
            val url = postSetGuestAddressUrl(enviroment)
            try {
                val body = json.encodeToString(setAddressRequest)

                println("Set Addres :: ")

                // The body is the JSON string encoded above; the headers match
                // chooseBuyAndPickUpDelivery.
                val resp = client.request {
                    url(url)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    when (body as Any) {
                        is OutgoingContent -> setBody(body)
                        else -> setBody<String>(body)
                    }
                    method = HttpMethod.Post
                }
                val json = resp.bodyAsText() as String

                println(json)

                withContext(Dispatchers.Main) {
                    handleCreateGuestAddressResponse(enviroment,
                        json, client, success, failure
                    )
                }
            } catch (e: Exception) {
                // Unlike chooseBuyAndPickUpDelivery, this catch does not trace the exception
                // message before closing and reporting.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Sends a DELETE with no body. The address name travels in the query string. The four-argument
     * deleteAddress overload interprets the answer and calls success with a Boolean.
     */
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
            // deleteAddressUrl inserts addressName without encoding.
            val url = deleteAddressUrl(enviroment, addressName)
            try {
                // Only Accept is set; there is no body and so no Content-Type.
                val resp = client.request {
                    url(url)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Delete
                }
                val json = resp.bodyAsText() as String

                withContext(Dispatchers.Main) {
                    // This resolves to another deleteAddress overload, taking (String, HttpClient,
                    // success, failure). It is not a recursive call to this method.
                    deleteAddress(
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
     * Example: a name "Casa" gives the profile base followed by /deleteaddress?addressName=Casa.
     * The value is appended as given.
     */
    override fun deleteAddressUrl(enviromentConfig: Environment, addressName: String): String {
        val profileApiPath = getApiProfile(enviromentConfig)
        return "${profileApiPath}/deleteaddress?addressName=${addressName}"
    }

    /**
     * Builds the URL for the deleteUserAccount request method further down; the email is appended
     * to the query without encoding.
     */
    override fun deleteUserAccount(enviromentConfig: Environment, email: String): String {
        val profileApiPath = getApiProfile(enviromentConfig)
        return "${profileApiPath}/deleteuseraccount?email=${email}"
    }

    /**
     * Chooses a path by the environment's ordinal and appends it to baseUrl(). Ordinal 0 has its
     * own path, 1 and 2 share one, 3 has another, and any higher ordinal throws
     * NoWhenBranchMatchedException. Every URL in the class starts here. A new Environment value
     * therefore needs a branch, and reordering the enum changes which path each environment gets.
     */
    override fun getApiProfile(enviromentConfig: Environment): String {
        val baseUrl = enviromentConfig.baseUrl()
        // Example: an environment with ordinal 2 gets the same path as ordinal 1, because the
        // branch lists both.
        val path = when (enviromentConfig.ordinal) {
            0 -> "/app/v1/DAAHIBOWNVRP"
            1, 2 -> "/app/v1/XHDTTNKNEKIH"
            3 -> "/app/v1/DPPZRVVHTC"
            else -> throw NoWhenBranchMatchedException()
        }
        // No separator is added, so the path's leading slash joins baseUrl directly.
        return "$baseUrl$path"
    }

    /**
     * orderFormId becomes the only query parameter of getAddresses.
     */
    override fun getAddressUrl(
        enviromentConfig: Environment,
        orderFormId: String
    ): String {
        return "${getApiProfile(enviromentConfig)}/getAddresses?orderFormId=$orderFormId"
    }

    /**
     * Fetches the addresses for an order form with a GET. Unlike most siblings, it calls the
     * four-argument getAddresses handler under Dispatchers.IO, not Main. The callbacks therefore
     * run off the main thread unless that handler switches.
     */
    fun getAddresses(
        enviroment: Environment,
        orderFormId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Addresses) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            // HttpClients.client is the shared client that the httpClient property also falls back
            // to.
            val client = HttpClients.client
            val url: String = getAddressUrl(enviroment, orderFormId)
            try {
                val response: HttpResponse = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val result =
                    response.bodyAsText()
                // The switch goes to IO, although the coroutine was launched on Default.
                withContext(
                    Dispatchers.IO
                ) {
                    getAddresses(
                        enviroment,
                        result,
                        client,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                // The catch closes the client obtained above and reports a generic error.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Cached variant of getAddresses. A CacheFetcher keyed on the order form id first sends the
     * cached answer through sendResponse. Then the network body is passed to it for storing and
     * sending.
     */
    fun getAddressesCached(
        enviroment: Environment,
        orderFormId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Addresses) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Decodes an AddressesResponse. success runs only when errors is empty and addresses is
        // non-null; anything else calls failure with the errors, which may be empty. Example:
        // {errors: [], addresses: null} leads to failure(emptyList()).
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(
                enviroment,
                jsonResponse
            )
            val response: AddressesResponse = json.decodeFromString(jsonResponse)
            val addresses = response.addresses
            if (response.errors.isEmpty() && addresses != null) {
                // Local val addresses lets the compiler smart-cast the nullable field to non-null
                // for success.
                success.invoke(addresses)
            } else {
                failure.invoke(response.errors)
            }
        }
        scope.launch(Dispatchers.Default) {
            // cachedClient, not client, is taken from HttpClients here.
            val client = HttpClients.cachedClient

            val url: String = getAddressUrl(enviroment, orderFormId)

            // Each call gets its own fetcher, so keys never carry over between calls.
            val cacheFetcher = CacheFetcher()
            // The key is the order form id; toString on a String returns the same text.
            cacheFetcher.prepare(
                orderFormId.toString(),
                cacheSDK
            )

            try {
                // The cached answer is requested before the network call starts, and its delivery
                // is dispatched on IO.
                cacheFetcher.sendCached(
                    cacheSDK,
                    OrderType.ADDRESSES,
                    Dispatchers.IO,
                    scope,
                    sendResponse
                )
                // The fresh request carries the same headers as getAddresses.
                val response: HttpResponse = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val result = response.bodyAsText()
                // The client is closed as soon as the body text has been read, before the body
                // goes to the cache.
                client.close()
                // The same sendResponse receives the fresh body, so success or failure may follow
                // the earlier cached delivery.
                cacheFetcher.storeAndSend(
                    cacheSDK,
                    OrderType.ADDRESSES,
                    enviroment,
                    result,
                    Dispatchers.IO,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                // The exception is printed before the generic failure is reported.
                println(e.toString())
                client.close()
                failure(
                    getGenericError(e)
                )
            }
        }
    }

    /**
     * Posts the serialized balance-profile request. The text goes to the same-named five-argument
     * overload on the main dispatcher, and that overload decodes it into a BalanceResponse.
     */
    fun getBalanceProfilePuntosColombia(
        environment: Environment,
        request: BalanceProfileRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: BalanceResponse) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            // HttpClientProvider.client is the shared provider client, also used by the coverage
            // and OTP validation calls.
            val client = HttpClientProvider.client
            // let only scopes the URL for the try; it has no null handling.
            postGetBalanceProfilePuntosColombia(environment).let { url ->
                try {
                    val body = json.encodeToString(request)

                    // post() sets content type, Accept, the three auth headers and the JSON body
                    // in one block.
                    val response = client.post(url) {
                        contentType(ContentType.Application.Json)
                        accept(ContentType.Application.Json)
                        val value = "Bearer $iAccessTokenBearer"
                        header("authorization", value)
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(body)
                    }
                    // data is the complete response text, read before leaving IO.
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        getBalanceProfilePuntosColombia(
                            environment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    // apply runs only for a non-null message; this is the message string handed to
                    // the tracer.
                    e.message?.apply {
                        tracer.print(
                            environment,
                            this
                        )
                    }
                    client.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * Same flow as getBalanceProfilePuntosColombia, but it sends a BalanceRequest to the plain
     * balance endpoint.
     */
    fun getBalancePuntosColombia(
        environment: Environment,
        request: BalanceRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: BalanceResponse) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        // The work runs on IO, and the result crosses to Main for the overload.
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            postGetBalancePuntosColombia(environment).let { url ->
                try {
                    val body = json.encodeToString(request)

                    val response = client.post(url) {
                        contentType(ContentType.Application.Json)
                        accept(ContentType.Application.Json)
                        val value = "Bearer $iAccessTokenBearer"
                        header("authorization", value)
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(body)
                    }
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        getBalancePuntosColombia(
                            environment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    e.message?.apply {
                        tracer.print(
                            environment,
                            this
                        )
                    }
                    client.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * Fetches the locations for a delivery mode with a GET. The text goes to the same-named
     * five-argument overload, which produces the List<City>.
     */
    fun getCities(
        enviroment: Environment,
        deliveryMode: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: List<City>) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            // getCitiesUrl puts deliveryMode into the path.
            getCitiesUrl(enviroment, deliveryMode).let { url ->
                try {
                    val response = client.get(url) {
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                    }
                    // The body is read fully before the switch to Main.
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        getCities(
                            enviroment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    client.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * Example: deliveryMode "pickup" gives the profile base followed by
     * /availablelocations/pickup; the mode is not encoded.
     */
    override fun getCitiesUrl(
        enviromentConfig: Environment,
        deliveryMode: String
    ): String =
        "${getApiProfile(enviromentConfig)}/availablelocations/$deliveryMode"

    /**
     * Same URL as getCities, but the body is decoded directly as a plain JSON list of Department,
     * with no error envelope. It uses the Json companion's default configuration, not the class's
     * json. That default rejects unknown keys, so any extra field in the answer becomes a failure.
     */
    fun getDepartmentsAndCities(
        enviroment: Environment,
        deliveryMode: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (departments: List<Department>) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // ApiClient() is constructed per call, and its client is closed on every path below.
            val client = ApiClient().client
            val citiesUrl = getCitiesUrl(enviroment, deliveryMode)
            try {
                // bodyAsText is chained straight onto get, so the response object is not kept.
                val body = client.get(citiesUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    try {
                        // A decode failure is caught by the inner try and reported on the main
                        // dispatcher.
                        val departments = Json.decodeFromString<List<Department>>(body)
                        // The client is closed before success runs, so the callback receives only
                        // data.
                        client.close()
                        success(departments)
                    } catch (e: Exception) {
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                // Transport failures are reported from the IO dispatcher.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Fetches the dependencies of one city for a delivery mode. The answer is decoded, as in
     * getDepartmentsAndCities, as a bare list with the default Json configuration.
     */
    fun getDependencies(
        enviroment: Environment,
        deliveryMode: String,
        idCity: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (dependencies: List<Dependency>) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = ApiClient().client
            // The city id becomes a second path segment after the delivery mode.
            val dependenciesUrl = getDependenciesUrl(enviroment, deliveryMode, idCity)
            try {
                val body = client.get(dependenciesUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    try {
                        // A decode error here is reported by the inner catch as a generic error.
                        val dependencies = Json.decodeFromString<List<Dependency>>(body)
                        client.close()
                        success(dependencies)
                    } catch (e: Exception) {
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }

        }
    }

    /**
     * Example: mode "pickup" and city "11" give /availablelocations/pickup/11 after the profile
     * base.
     */
    override fun getDependenciesUrl(
        enviromentConfig: Environment,
        deliveryMode: String,
        idCity: String
    ): String {
        // Neither segment is encoded.
        return "${getApiProfile(enviromentConfig)}/availablelocations/$deliveryMode/$idCity"
    }

    /**
     * Looks up coverage and coordinates for city, street and partner with a GET that carries no
     * partnerId header. The body is decoded straight into GeoAddressResult with the default Json
     * configuration.
     */
    fun getGeoCoordinatesAddress(
        enviroment: Environment,
        getGeoCoordinatesAddress: GeoAddress,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (geoCoordinates: GeoAddressResult) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A new ApiClient per call; it is closed on each path.
            val client = ApiClient().client
            // The three values come from the GeoAddress fields; the URL builder encodes them.
            val geoCoordinatesAddressUrl = getGeoCoordinatesAddressUrl(
                enviroment,
                getGeoCoordinatesAddress.city,
                getGeoCoordinatesAddress.street,
                getGeoCoordinatesAddress.partner
            )
            try {
                // Only Content-Type and the two tokens are sent.
                val body = client.get(geoCoordinatesAddressUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }.bodyAsText()

                withContext(Dispatchers.Main) {
                    try {
                        // A decode failure stays inside the inner try and becomes a generic error.
                        // That is a different outcome from the no-coverage error reported for
                        // transport failures.
                        val geoCoordinates = Json.decodeFromString<GeoAddressResult>(body)
                        client.close()
                        success(geoCoordinates)
                    } catch (e: Exception) {
                        // The client is closed before the generic error is reported.
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                client.close()
                // Any failure of the coverage lookup is reported as "no coverage"
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }

        }
    }

    /**
     * Each value is passed through encodeURLParameter before being placed in the path. For
     * example, the text "a b#c" becomes a%20b%23c, so spaces and reserved characters cannot split
     * the path.
     */
    override fun getGeoCoordinatesAddressUrl(
        enviromentConfig: Environment,
        city: String,
        street: String,
        partner: String
    ): String {
        // The segments appear in the order city, street, partner.
        return "${getApiProfile(enviromentConfig)}/checkaddresscoverage/${city.encodeURLParameter()}/${street.encodeURLParameter()}/${partner.encodeURLParameter()}"
    }

    /**
     * The version is fixed at 1 in the query; getLastGroceriesOrder also sends it as a header.
     */
    override fun getLastGroceriesOrder(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/GetLastGroceriesOrder?version=1"
    }

    /**
     * orderId is placed in the query without encoding.
     */
    override fun getGroceriesOrderProductDetail(enviromentConfig: Environment, orderId: String): String {
        return "${getApiProfile(enviromentConfig)}/GetGroceriesOrderProductDetail?orderID=$orderId"
    }

    /**
     * Example: page 2 and version 1 give /ListOrders?page=2&version=1. The list-order cache
     * methods use this whole URL as their cache key.
     */
    override fun getListOrders(environmentConfig: Environment, page: Int, version: Int): String {
        return "${getApiProfile(environmentConfig)}/ListOrders?page=$page&version=$version"
    }

    /**
     * Posts the serialized OtpRequest to the OTP endpoint and hands the text to
     * handleOtpPuntosColombia on the main dispatcher. The caller's callbacks are wrapped in
     * lambdas that forward the value unchanged.
     */
    fun getOTPPuntosColombia(
        environment: Environment,
        request: OtpRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            // This is HttpClientProvider.httpClient, a different member from the provider's client
            // used by the balance calls.
            val client = HttpClientProvider.httpClient
            val url = postGetOTPPuntosColombia(environment)
            try {
                val requestBody = json.encodeToString(request)
                val responseBody = client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(requestBody)
                }.bodyAsText()

                withContext(Dispatchers.Main) {
                    // The client is closed here, before the handler is called with it.
                    client.close()
                    // The wrapping lambdas let the handler's callback types line up with the
                    // caller's callbacks.
                    handleOtpPuntosColombia(
                        environment,
                        responseBody,
                        client,
                        success = {
                            success(it)
                        },
                        failure = {
                            failure(it)
                        }
                    )
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(environment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Fetches the open orders for an email with a GET; the email is put into the query unencoded.
     * success may receive null, depending on handleOpenOrders.
     */
    fun getOpenOrders(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OpenOrders?) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.httpClient
            // getOpenOrdersUrl places email in the query string.
            val openOrdersUrl = getOpenOrdersUrl(enviroment, email)
            try {
                val responseBody = client.get(openOrdersUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                withContext(Dispatchers.Main) {
                    client.close()
                    handleOpenOrders(
                        enviroment,
                        responseBody,
                        client,
                        success = {
                            success(it)
                        },
                        failure = {
                            failure(it)
                        }
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Cached variant of getOpenOrders. The key joins the environment text and the email. The cache
     * type here is CacheCaseType.OPENORDERS, where the other cached methods use OrderType values.
     */
    fun getOpenOrdersCached(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OpenOrders?) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // typeRequest is passed to both the cached read and the save below, so both refer to the
        // same cache case.
        val typeRequest = CacheCaseType.OPENORDERS

        // Decodes an OpenOrdersResponse. success runs only when errors is empty and orders is
        // non-null, although the success type accepts null.
        val sendResponse: (jsonResponse: String) -> Unit = {
            tracer.print(enviroment, it)
            val openOrders = json.decodeFromString<OpenOrdersResponse>(it)
            val orders = openOrders.orders
            if (openOrders.errors.isEmpty() && orders != null) {
                // The local val orders carries the smart cast to non-null.
                success(orders)
            } else {
                // failure may receive an empty list when orders is null without errors.
                failure(openOrders.errors)
            }
        }

        scope.launch(Dispatchers.IO) {
            // cacheHttpClient from the provider is used for the network fetch.
            val client = HttpClientProvider.cacheHttpClient
            val openOrdersUrl = getOpenOrdersUrl(enviroment, email)
            val cacheFetcher = CacheFetcher()
            // The key is the environment's text immediately followed by the email, with no
            // separator.
            cacheFetcher.setup("$enviroment$email", cacheSDK)

            try {
                // The cached answer is dispatched on Main before the network request starts.
                cacheFetcher.sendCachedResponse(cacheSDK, typeRequest, Dispatchers.Main, scope, sendResponse)

                val responseBody = client.get(openOrdersUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                // The client is closed right after reading, before the body is saved and sent.
                client.close()
                cacheFetcher.saveResponse(
                    cacheSDK,
                    typeRequest,
                    enviroment,
                    responseBody,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * The email goes into the query as given.
     */
    override fun getOpenOrdersUrl(enviromentConfig: Environment, email: String): String {
        return "${getApiProfile(enviromentConfig)}/getopenorders?email=$email"
    }

    /**
     * Fetches one order's detail with a GET. It decodes OrderDetailResponse on the main dispatcher
     * and calls success only when errors is empty and orderDetail is non-null. A decode exception
     * propagates out of withContext into the outer catch and becomes a generic error there.
     */
    fun getOrderDetail(
        enviroment: Environment,
        orderId: String,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            // ClientProvider() is constructed per call and closed on every path.
            val client = ClientProvider().client
            val url = getOrderDetailUrl(enviroment, orderId, version)

            try {
                // request(url) with method = Get; only Accept is set, because there is no body.
                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val orderDetailJson = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    tracer.print(enviroment, orderDetailJson)
                    // run makes the decoded response the receiver, so errors and orderDetail are
                    // read without a prefix.
                    json.decodeFromString<OrderDetailResponse>(orderDetailJson).run {
                        val detail = orderDetail
                        // The local detail carries the smart cast; otherwise failure receives
                        // errors, which may be empty.
                        if (this.errors.isEmpty() && detail != null) {
                            success(detail)
                        } else
                            failure(this.errors)
                    }
                }
            } catch (error: Exception) {
                client.close()
                failure(getGenericError(error))
            }
        }
    }

    /**
     * Cached variant of getOrderDetail. The key joins the environment text, the order id and the
     * version. The cached answer is read first, then replaced by the network body.
     */
    fun getOrderDetailCached(
        enviroment: Environment,
        orderId: String,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // The labeled lambda allows an early return after success, so failure is skipped in that
        // case.
        val sendResponse: (String) -> Unit = sendResponse@{ jsonResponse ->
            tracer.print(enviroment, jsonResponse)

            json.decodeFromString<OrderDetailResponse>(jsonResponse).run {
                // When errors is non-empty, the code goes straight to failure.
                if (this.errors.isEmpty()) {
                    orderDetail?.let {
                        success(it)
                        // This return leaves only the sendResponse lambda, not
                        // getOrderDetailCached.
                        return@sendResponse
                    }
                }
                // Reached when errors is non-empty, or when errors is empty but orderDetail is
                // null; in the second case failure gets an empty list.
                failure(this.errors)
            }
        }

        scope.launch(Dispatchers.IO) {
            // cacheClient from a new ClientProvider instance.
            val client = ClientProvider().cacheClient
            val url = getOrderDetailUrl(enviroment, orderId, version)

            // Cached data is delivered first, then refreshed from the network
            val cacheFetcher = CacheFetcher()
            // Example: order id "123" and version 2 give the environment text followed by "1232".
            cacheFetcher.setup(enviroment.toString() + orderId + version, cacheSDK)

            try {
                // The same sendResponse serves both the cached read and the update below.
                cacheFetcher.readCached(cacheSDK, OrderType.ORDERDETAIL, Dispatchers.Main, scope, sendResponse)

                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val orderDetailJson = response.bodyAsText()
                // The client is closed before the cache is updated, since the body is already a
                // String.
                client.close()
                cacheFetcher.updateCache(cacheSDK, OrderType.ORDERDETAIL, enviroment,
                    orderDetailJson, Dispatchers.Main, scope, sendResponse)
            } catch (error: Exception) {
                client.close()
                failure(getGenericError(error))
            }
        }
    }

    /**
     * Example: order "123", version 2 give /orderdetail/123?version=2 after the profile base.
     */
    override fun getOrderDetailUrl(enviromentConfig: Environment, orderId: String, version: Int): String {
        return "${getApiProfile(enviromentConfig)}/orderdetail/${orderId}?version=${version}"
    }

    /**
     * Posts the same AssociateBody to the same endpoint as associateOrderFormId. It decodes
     * AssociationResult itself, with no error-envelope check, so any decodable body reaches
     * success.
     */
    fun getOrderFormData(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        email: String,
        orderFormId: String,
        success: (result: AssociationResult) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            // A new ClientProvider per call; its client is closed before the callback runs.
            val client = ClientProvider().client
            val url = postAssociateOrderFormIdUrl(enviroment)

            try {
                // The email comes first, then the order form id, matching associateOrderFormId.
                val body = json.encodeToString(AssociateBody(email, orderFormId))
                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                    method = HttpMethod.Post
                }
                // let hands the body text to the main-dispatcher block.
                response.bodyAsText().let {
                    withContext(Dispatchers.Main) {
                        client.close()
                        // If decoding throws, the exception leaves withContext, and the outer
                        // catch closes the client and reports a generic error.
                        success(json.decodeFromString<AssociationResult>(it))
                    }
                }
            } catch (error: Exception) {
                client.close()
                failure(getGenericError(error))
            }
        }
    }

    /**
     * Builds the URL for orderGroupDetail and its cached variant; the group id goes into the query
     * as given.
     */
    override fun getOrderGroupDetail(environmentConfig: Environment, orderGroupId: String): String {
        return "${getApiProfile(environmentConfig)}/OrderGroupDetail?ordergroupid=$orderGroupId"
    }


    /**
     * Fetches one page of orders through an explicit HttpStatement. success receives the page held
     * in the response's menores field, and only when errors is empty and menores is non-null.
     */
    fun getOrders(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrdersPage) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            // of(Unit).client here, where createOrderFormId uses fromResult(Unit).client.
            val tl=CoroutineResultHelper.of(Unit).client
            var endpoint = getOrdersUrl(enviroment, page,version)
            try {

                var builder  = HttpRequestBuilder()
                builder.url(endpoint)

                builder.contentType(ContentType.Application.Json)

                builder.header("authorization" ,"Bearer ${iAccessTokenBearer}")
                builder.header("AuthorizationAPP" ,accessToken)
                builder.header("partnerId" ,partnerId)
                builder.method = HttpMethod.Get
                // HttpStatement pairs the prepared builder with the client; execute() performs the
                // request and returns the response.
                var call = HttpStatement(builder,tl)

                // The whole body is read as text before the switch to Main.
                val res =call.execute().bodyAsText()

                withContext(Dispatchers.Main) {
                    // The client is closed before decoding; the text is already in memory.
                    tl.close()
                    tracer.print(enviroment, res)
                    val d = json.decodeFromString<OrdersResponse>(res)
                    // The page lives in menores, not in page, for this response type.
                    val b = d.menores
                    if (d.errors.isEmpty() && b != null) {
                        success(b)
                    } else {
                        failure(d.errors)
                    }
                }
            } catch (e: Exception) {
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Cached variant of getOrders, keyed on page, version and environment text. The same callback
     * receives the cached and then the fresh OrdersResponse.
     */
    fun getOrdersCached(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrdersPage) -> Unit,
        failure: (List<ServiceError>) -> Unit) {

        // Same success rule as getOrders: errors must be empty and menores non-null.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(enviroment,jsonResponse)  // Traza la respuesta

            // Decodificar la respuesta de la llamada
            val d = json.decodeFromString<OrdersResponse>(jsonResponse)
            val b = d.menores

            // Verificar si no hay errores y los menores son válidos antes de llamar a success
            if (d.errors.isEmpty() && b != null) {
                success(b)  // Llamar a success con los menores válidos
            } else {
                failure(d.errors)  // En caso de errores o menores nulos, llamar a failure
            }
        }

        // Lanzar la coroutine en el dispatcher IO
        scope.launch(Dispatchers.IO) {
            // ORDERS is the cache type for both the read and the store below.
            val g: OrderType = OrderType.ORDERS

            // This uses cachedClient, where getOrders uses client.
            val tl = CoroutineResultHelper.of(Unit).cachedClient

            // Construir URL
            var endpoint = getOrdersUrl(enviroment, page, version)

            // The key is page, version and environment text joined with no separator; page 1 and
            // version 2 give "12" followed by the environment text.
            var y = CacheFetcher()

            // Inicializar caché con parámetros
            y.init(""+page+version+enviroment,cacheSDK)

            try {
                // Obtener datos desde la caché si están disponibles
                y.fetch(cacheSDK, g, Dispatchers.Main, scope, sendResponse)

                // Hacer una llamada a la API
                val builder = HttpRequestBuilder().apply {
                    url(endpoint)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                // Ejecutar la llamada HTTP
                val call = HttpStatement(builder, tl)
                // execute() then bodyAsText() leaves the full body in res.
                val res = call.execute().bodyAsText()
                // The client is closed before the store call, which only needs the string.
                tl.close()
                // Almacenar la respuesta en la caché y enviarla
                y.store(cacheSDK,g,enviroment, res, Dispatchers.Main, scope,sendResponse)

            } catch (e: Exception) {
                val s="${e.toString()}"
                System.out.println(s)
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Suspending form of getOrders that runs in the caller's coroutine instead of launching on
     * scope. Network errors close the client and are rethrown. A body that fails to decode yields
     * null. A decoded response is returned without checking its errors, so the caller must inspect
     * them.
     */
    suspend fun getOrdersPaginate(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String): OrdersResponse? {

        // The client is closed on each exit path below: in the rethrow branch, and after decoding.
        val tl=CoroutineResultHelper.of(Unit).client

        var endpoint = getOrdersUrl(enviroment, page,version)

        var builder  = HttpRequestBuilder()
        builder.url(endpoint)

        builder.contentType(ContentType.Application.Json)

        builder.header("authorization" ,"Bearer ${iAccessTokenBearer}")
        builder.header("AuthorizationAPP" ,accessToken)
        builder.header("partnerId" ,partnerId)
        builder.method = HttpMethod.Get
        var call = HttpStatement(builder,tl)

        // Close-then-rethrow keeps the exception visible to the caller while releasing the client.
        val response = try { call.execute() } catch (e: Exception) { tl.close(); throw e }

        // Example: a body "oops" fails decoding, and the function returns null instead of
        // throwing.
        val s = try {
            val res =response.bodyAsText()
            json.decodeFromString<OrdersResponse>(res)
        } catch (e2: Exception) {
            null
        }
        // Reached both after a successful decode and after a decode failure.
        tl.close()

        // s is null only when reading or decoding the body failed.
        return s

    }

    /**
     * Example: page 1 and version 2 give /getorders?page=1&version=2. This is a different path
     * from getListOrders' /ListOrders.
     */
    override fun getOrdersUrl(enviromentConfig: Environment, page: Int, version: Int):String{
        return "${getApiProfile(enviromentConfig)}" +
                "/getorders?page=${page}&version=${version}"

    }

    /**
     * Fetches payments with a GET. It is the only method here whose handler also receives the
     * HttpResponse object, not just its text.
     */
    fun getPayments(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (PaymentsResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // getClients(Unit) returns a bundle; defaultClient is taken from it.
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            val client = clientBuild.defaultClient

            val paymentsUrl = getPaymentsUrl(enviromentConfig = enviroment)

            try {
                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(paymentsUrl)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        method = HttpMethod.Get
                    },
                    client
                )
                val response = call.execute()
                val reader = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // Named arguments make the response, text and client explicit for
                    // handlePayments.
                    handlePayments(
                        apiResponse = response,
                        jsonResponse = reader,
                        api = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getPaymentsUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/getpayments"
    }

    /**
     * Fetches the profile with a GET and hands the text and client to handleProfile on the main
     * dispatcher.
     */
    fun getProfile(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            val client = clientBuild.defaultClient
            val profileUrl = getProfileUrl(enviromentConfig = enviroment)
            try {
                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(profileUrl)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        method = HttpMethod.Get
                    },
                    client
                )
                val response = call.execute()
                val reader = response.bodyAsText()
                // Unlike getPayments, handleProfile receives the text and client but not the
                // response object.
                withContext(Dispatchers.Main) {
                    handleProfile(
                        jsonResponse = reader,
                        api = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Cached variant of getProfile. The key is the environment text alone; the tokens do not take
     * part in it.
     */
    fun getProfileCached(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Decodes a ProfileResponse; success receives profile whenever errors is empty, with no
        // separate null check.
        val sendResponse: (response: String) -> Unit = { response ->
            tracer.print(enviroment, response)
            val profileResponse =
                json.decodeFromString<ProfileResponse>(response)
            if (profileResponse.errors.isEmpty()) {
                // profile is passed straight through; the callback type is non-null UserProfile.
                success(profileResponse.profile)
            } else {
                failure(profileResponse.errors)
            }
        }

        scope.launch(Dispatchers.IO) {
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            // cacheClient from the same client bundle that getProfile uses.
            val client = clientBuild.cacheClient
            val profileUrl = getProfileUrl(enviromentConfig = enviroment)
            val cacheFetcher = CacheFetcher()
            // Only the environment text keys this cache entry.
            cacheFetcher.configure(enviroment.toString(), cacheSDK)
            try {
                // The cached profile is dispatched on Main before the network call starts.
                cacheFetcher.emitCached(cacheSDK, OrderType.PROFILE, Dispatchers.Main, scope, sendResponse)
                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(profileUrl)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        method = HttpMethod.Get
                    },
                    client
                )
                val response = call.execute()
                val reader = response.bodyAsText()
                // The client is closed before the cache update.
                client.close()
                cacheFetcher.update(
                    cacheSDK,
                    OrderType.PROFILE,
                    enviroment,
                    reader,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getProfileUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/getProfile"
    }

    /**
     * Posts the serialized query request and decodes PuntosColombiaResponse on the main
     * dispatcher. An inner finally closes the client after either callback.
     */
    fun getPuntosColombia(
        enviroment: Environment,
        puntosColombiaRequest: PuntosColombiaRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (PuntosColombiaResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A new default client for every call.
            val client = HttpClient()
            val url = postPuntosColombia(enviroment)
            try {
                val json = json.encodeToString(puntosColombiaRequest)
                val httpresponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer ".plus(iAccessTokenBearer))
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(json)
                }
                val dataLogin = httpresponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    try {
                        // A decode failure is traced and turned into a generic error inside the
                        // inner try.
                        success(this@ProfileRepository.json.decodeFromString<PuntosColombiaResponse>(dataLogin))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, it) }
                        failure(getGenericError(e))
                    } finally {
                        // finally closes the client after success or failure has returned.
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }
    
    /**
     * Builds the URL for saveDateLogin.
     */
    override fun getSaveDateLoginUrl(enviromentConfig: Environment): String = getApiProfile(enviromentConfig).plus("/savedatelogin")
    
    /**
     * Same shape as getPuntosColombia, but it sends a GetSegmentRequest to the brand-segment
     * endpoint and decodes SegmentResponse. Only the inner catch traces; the outer catch reports
     * without tracing.
     */
    fun getSegment(
        enviroment: Environment,
        getSegmentRequest: GetSegmentRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (SegmentResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = getSegmentUrl(enviroment)
            try {
                val json = json.encodeToString(getSegmentRequest)
                val httpresponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer ".plus(iAccessTokenBearer))
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(json)
                }
                val dataLogin = httpresponse.bodyAsText()
                withContext(Dispatchers.Main) {
                    try {
                        success(this@ProfileRepository.json.decodeFromString<SegmentResponse>(dataLogin))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                // Transport failures skip the tracer here.
                client.close()
                failure(getGenericError(e))
            }
        }
    }
    
    /**
     * Builds the URL for getSegment.
     */
    override fun getSegmentUrl(enviromentConfig: Environment): String = getApiProfile(enviromentConfig).plus("/getbrandsegment")
    
    /**
     * The device token is appended as a path segment without encoding.
     */
    override fun getTopics(environmentConfig: Environment, deviceToken: String): String = getApiProfile(environmentConfig).plus("/gettopics/").plus(deviceToken)
    
    /**
     * Joins city, street and partner with slashes and does not encode them, unlike
     * getGeoCoordinatesAddressUrl. Example: "a b" stays "a b" in the path.
     */
    override fun getValidateAddressCoverageUrl(enviromentConfig: Environment, city: String, street: String, partner: String) = getApiProfile(enviromentConfig).plus("/validateaddresscoverage/")
        .plus(city).plus("/")
        .plus(street).plus("/")
        .plus(partner)

    /*
     * Order-list calls that combine a cached copy with a fresh network fetch. All three methods use
     * cache type LISTORDERSCG and the same request headers.
     */
    // region cache

    override fun listOrdersCGCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (response: OrdersPage) -> Unit,
        failure: (error: List<ServiceError>) -> Unit,
    ) {
        // Decodes an OrdersResponse and keeps only orders that pass statusFilter. failure runs
        // when there are errors or no page. Otherwise success gets a new page of the kept orders
        // with the original paging. Example: three orders with statuses "Listo para recoger",
        // "Entregado" and "Preparando pedido" reach success as two.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(environment, jsonResponse)
            val listOrdersResponse =
                json.decodeFromString<OrdersResponse>(jsonResponse)
            val orders = listOrdersResponse.page?.orders?.filter { statusFilter(it.status) } ?: emptyList()
            if (listOrdersResponse.errors.isNotEmpty() || listOrdersResponse.page == null) {
                // failure may receive an empty list when page is null without errors.
                failure(listOrdersResponse.errors)
            } else {
                success(
                    OrdersPage(
                        orders = orders,
                        paging = listOrdersResponse.page.paging
                    )
                )
            }
        }

        // Keyed on the list URL, loads the cached page and then refreshes it from the network with
        // the same callback.
        scope.launch(Dispatchers.IO) {
            val cacheType = OrderType.LISTORDERSCG
            // HttpClientProvider() is constructed here, unlike the companion-style
            // HttpClientProvider.client used elsewhere.
            val client = HttpClientProvider().client
            // The URL is both the request target and the cache key attached below.
            val listOrders = getListOrders(environment, page, version)
            val cache =
                CacheFetcher().also { it.attach(listOrders, cacheSDK) }
            try {
                // The cached page is dispatched on Main before the network request.
                cache.load(cacheSDK, cacheType, Dispatchers.Main, scope, sendResponse)
                val request = HttpRequestBuilder()
                request.url(listOrders)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, client).execute()
                val jsonResult = response.bodyAsText()
                // The client is closed as soon as the body is read; refresh only needs the string.
                client.close()
                cache.refresh(
                    cacheSDK,
                    cacheType,
                    environment,
                    jsonResult,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                client.close()
                failure(
                    getGenericError(e)
                )
            }
        }
    }

    /**
     * Suspending form that collects the result in a local variable instead of calling back. The
     * cache load runs before the try, so its exceptions reach the caller. Network errors make it
     * return null. Otherwise it returns whatever sendResponse last stored.
     */
    override suspend fun listOrdersCGPaginateCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
    ): OrdersResponse? {
        // Same cache type as the other list-order methods, so all three share entries for the same
        // URL.
        val cacheType = OrderType.LISTORDERSCG
        // Written only by sendResponse; it stays null if that callback has not run by the time of
        // the return.
        var ordersResponse: OrdersResponse? = null
        // Applies the same status filter as listOrdersCGCached but does not call any callback. It
        // rebuilds the response with the original errors and the filtered orders. page becomes
        // null when the answer has no paging.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(environment, jsonResponse)
            val listOrdersResponse =
                json.decodeFromString<OrdersResponse>(jsonResponse)
            val orders = listOrdersResponse.page?.orders?.filter { statusFilter(it.status) } ?: emptyList()
            ordersResponse = OrdersResponse(
                errors = listOrdersResponse.errors,
                page = listOrdersResponse.page?.paging?.let {
                    // paging is non-null here, because the let runs only for a non-null paging.
                    OrdersPage(
                        orders = orders,
                        paging = it
                    )
                }
            )
        }
        // A new provider instance, as in listOrdersCGCached.
        val client = HttpClientProvider().client
        val listOrders = getListOrders(environment, page, version)
        val cache =
            CacheFetcher().also { it.attach(listOrders, cacheSDK) }
        // This runs outside the try, so an exception from loading the cache propagates to the
        // caller.
        cache.load(cacheSDK, cacheType, Dispatchers.Main, scope, sendResponse)
        try {
            val request = HttpRequestBuilder()
            request.url(listOrders)
            request.contentType(ContentType.Application.Json)
            request.header("authorization", "Bearer $iAccessTokenBearer")
            request.header("AuthorizationAPP", accessToken)
            request.header("partnerId", partnerId)
            request.method = HttpMethod.Get
            val response = HttpStatement(request, client).execute()
            val jsonResult = response.bodyAsText()
            client.close()
            cache.refresh(
                cacheSDK,
                cacheType,
                environment,
                jsonResult,
                Dispatchers.Main,
                scope,
                sendResponse
            )
        } catch (e: Exception) {
            // Any failure of the request or the refresh returns null after closing the client.
            client.close()
            return null
        }
        // This holds the value that sendResponse stored, which may come from the cached load or
        // the refresh.
        return ordersResponse
    }

    /**
     * Refreshes the cached list-order entry for the URL without reporting anything. Both cache
     * calls receive empty callbacks, and errors are swallowed after closing the client.
     */
    override fun listOrdersCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
    ) {
        // Same steps as listOrdersCGCached, minus all delivery.
        scope.launch(Dispatchers.IO) {
            val cacheType = OrderType.LISTORDERSCG
            val client = HttpClientProvider().client
            val listOrders = getListOrders(environment, page, version)
            val cache =
                CacheFetcher().also { it.attach(listOrders, cacheSDK) }
            try {
                // An empty callback makes the cached load deliver nothing.
                cache.load(cacheSDK, cacheType, Dispatchers.Main, scope) { }
                val request = HttpRequestBuilder()
                request.url(listOrders)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, client).execute()
                val jsonResult = response.bodyAsText()
                client.close()
                cache.refresh(
                    cacheSDK,
                    cacheType,
                    environment,
                    jsonResult,
                    Dispatchers.Main,
                    scope
                ) { }
            } catch (e: Exception) {
                // The error is dropped; the caller has no callback to learn of it.
                client.close()
            }
        }
    }

    // endregion cache

    /*
     * Profile endpoints: URL builders for the profile API plus order group detail fetches that deliver
     * through success and failure callbacks.
     */
    //MARK: - Order Group Detail

    fun orderGroupDetail(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        orderGroupDetail: OrderGroupDetailRequest,
        success: (data: OrderGroupDetailData) -> Unit,
        failure: (errors: List<ServiceError>, statusCode: Int) -> Unit
    ) {
        // POSTs with no body to the group-detail URL, with the group id in the query. failure also
        // receives a status code: the one from the decoded answer, or 500 when an exception
        // occurred.
        scope.launch(Dispatchers.IO) {
            // NetworkClientProvider.client is closed on each path below.
            val client = NetworkClientProvider.client
            val url = getOrderGroupDetail(environment, orderGroupDetail.orderGroupId)

            try {
                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(url)
                requestBuilder.contentType(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("partnerId", partnerId)
                // POST is used even though the id travels in the query and no body is set.
                requestBuilder.method = HttpMethod.Post

                // execute() performs the request; bodyAsText reads it in full.
                val httpResponse = HttpStatement(requestBuilder, client).execute()
                val response = httpResponse.bodyAsText()

                // Parse and deliver the response on the main dispatcher
                Coroutines.withContext(Dispatchers.Main) {
                    client.close()
                    tracer.print(environment, response)

                    // A local alias to the class's json property, for the decode below.
                    val json = this@ProfileRepository.json
                    val contract = json.decodeFromString<OrderGroupDetailResponse>(response)
                    val data = contract.data

                    // Example: errors [] with data null still leads to failure(emptyList(),
                    // statusCode).
                    if (contract.errors.isNotEmpty() || data == null) {
                        failure(contract.errors, contract.statusCode)
                    } else {
                        success(data)
                    }
                }
            } catch (e: Exception) {
                client.close()
                // 500 is the fixed status reported for exceptions.
                failure(getGenericError(e), 500)
            }
        }
    }

    fun orderGroupDetailCached(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        orderGroupDetail: OrderGroupDetailRequest,
        success: (data: OrderGroupDetailData) -> Unit,
        failure: (errors: List<ServiceError>, statusCode: Int) -> Unit
    ) {
        // Same decision as orderGroupDetail: failure with the decoded errors and status code when
        // there are errors or no data, otherwise success.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(environment, jsonResponse)

            val json = this@ProfileRepository.json
            val contract = json.decodeFromString<OrderGroupDetailResponse>(jsonResponse)
            val data = contract.data

            if (contract.errors.isNotEmpty() || data == null) {
                failure(contract.errors, contract.statusCode)
            } else {
                success(data)
            }
        }

        val dispatcher = Dispatchers.IO
        CoroutineScope(dispatcher)

        // Keyed on the group-detail URL: loads the cached answer, then saves and sends the network
        // answer.
        scope.launch(dispatcher) {
            // ORDERDETAILSCG is used for both the cached load and the save.
            val type = OrderType.ORDERDETAILSCG

            val client = NetworkClientProvider.client
            var url = getOrderGroupDetail(environment, orderGroupDetail.orderGroupId)
            val cache = CacheFetcher()
            // The URL, including the group id in its query, is the cache key.
            cache.prepare(url, cacheSDK)

            try {
                // The cached answer is dispatched on Main before the request.
                cache.loadCached(cacheSDK, type, Dispatchers.Main, scope, sendResponse)

                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(url)
                requestBuilder.contentType(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("partnerId", partnerId)
                requestBuilder.method = HttpMethod.Post

                val httpResponse = HttpStatement(requestBuilder, client).execute()
                val response = httpResponse.bodyAsText()

                // Unlike the other cached methods, the client is closed only after the save call,
                // not before it.
                cache.saveAndSend(cacheSDK, type, environment, response, Dispatchers.Main, scope, sendResponse)
                client.close()
            } catch (e: Exception) {
                client.close()
                // Failures report status 500, as in orderGroupDetail.
                failure(getGenericError(e), 500)
            }
        }
    }

    /**
     * Builds the URL for updateAddress, which sends it as a PATCH.
     */
    override fun patchUpdateAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/updateaddress"
    }

    /**
     * Builds the URL for updateUserData, which sends it as a PATCH.
     */
    override fun patchUpdateUserDataUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/updateuserdata"
    }

    /**
     * Shared by associateOrderFormId and getOrderFormData.
     */
    override fun postAssociateOrderFormIdUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/associateorderformid"
    }

    /**
     * Example: isInternational false, order form "OF1", token "T" give
     * /changecommertialpolicy?isInternational=false&orderFormId=OF1&sessionToken=T after the
     * profile base.
     */
    override fun postChangeComertialPolicyUrl(enviromentConfig: Environment, isInternational: Boolean, orderFormId: String, sessionToken: String): String {
        return "${getApiProfile(enviromentConfig)}/changecommertialpolicy?isInternational=$isInternational&orderFormId=$orderFormId&sessionToken=$sessionToken"
    }

    /**
     * Builds the URL for chooseAddress.
     */
    override fun postChooseAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/chooseaddress"
    }

    /**
     * Builds the URL for chooseBuyAndPickUpDelivery.
     */
    override fun postChooseBuyAndPickUpUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/choosebuyandpickup"
    }

    /**
     * Called only by createOrderFormId.
     */
    override fun postCreateOrderFormIdUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/createorderformid"
    }

    /**
     * Builds the URL for getBalanceProfilePuntosColombia.
     */
    override fun postGetBalanceProfilePuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getbalanceprofilepuntoscolombia"
    }

    override fun postGetBalancePuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getbalancepuntoscolombia"
    }

    override fun postGetOTPPuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getotppuntoscolombia"
    }

    /**
     * Builds the URL for getPuntosColombia.
     */
    override fun postPuntosColombia(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/querypuntoscolombia"
    }

    /**
     * Builds the URL for saveAcceptancePush.
     */
    override fun postSaveAcceptancePush(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/saveacceptancepush"
    }

    /**
     * Builds the URL for setAddress.
     */
    override fun postSetAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/setaddress"
    }

    /**
     * Shared by createGuestAddress and updateGuestAddress.
     */
    override fun postSetGuestAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/setguestaddress"
    }

    /**
     * Builds the URL for validateOtpPuntosColombia.
     */
    override fun postValidateOtpPuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/validateotppuntoscolombia"
    }

    /**
     * The order form id becomes the last path segment, without encoding.
     */
    override fun putAssociateChannelID(enviromentConfig: Environment, orderFormId: String): String {
        return "${getApiProfile(enviromentConfig)}/associatechannelid/$orderFormId"
    }

    /**
     * Posts the serialized AcceptancePushRequest without a partnerId header. It builds the request
     * by setting body and bodyType directly. saveAcceptancePushResult parses the answer and always
     * closes the client.
     */
    override fun saveAcceptancePush(
        environment: Environment,
        inputRequest: AcceptancePushRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AcceptancePushResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        ) {

        scope.launch(Dispatchers.IO) {
            // A new AppHttpClient per call; it is closed in the catch or by
            // saveAcceptancePushResult.
            val client = AppHttpClient()
            val url = postSaveAcceptancePush(environment)
            try {
                val json = this@ProfileRepository.json
                // The serializer is looked up from json.serializersModule by typeOf, which yields
                // the same JSON as the reified encodeToString.
                val prototype = json.encodeToString(
                    json.serializersModule.serializer(typeOf<AcceptancePushRequest>()),
                    inputRequest
                )
                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(url)
                        val contentType = ContentType.Application.Json
                        headers(contentType)
                        accept(contentType)
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is OutgoingContent) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            // body plus a String bodyType is what setBody<String> would set; both
                            // fields are internal API, allowed by the file-level opt-in.
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = HttpMethod.Post
                    },
                    client
                )
                // The body text is read on IO before the switch.
                val bodyText = call.execute().bodyAsText()
                withContext(Dispatchers.Main) {
                    saveAcceptancePushResult(environment, bodyText,client, success, failure)
                }
            }
            catch (e: Exception) {
                var str = e.message
                str?.let {
                    // The message is traced only when present, then the client is closed and a
                    // generic error reported.
                    tracer.print(environment, it)
                }
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }


    /**
     * Decodes the answer as a ServiceResult wrapping an array of AcceptancePushResponse. An empty
     * array becomes failure; otherwise success receives the first element. finally closes the
     * client on every path.
     */
    private suspend fun saveAcceptancePushResult(
        environment: Environment,
        bodyText: String,
        client : HttpClient,
        success: (AcceptancePushResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        try {
            val json = this@ProfileRepository.json
            // The serializer comes from typeOf, and the result is cast back to the concrete
            // generic type.
            val array = json.decodeFromString(
                json.serializersModule.serializer(typeOf<ServiceResult<Array<AcceptancePushResponse>>>()),
                bodyText
            ) as ServiceResult<Array<AcceptancePushResponse>>

            // An empty array means the service returned no record; the error list then comes from
            // resolveError.
            if (array.data.isEmpty()) {
                val serviceError = array.resolveError()
                // When resolveError yields null, failure still receives one element, built by the
                // generic-typed getGenericError overload.
                failure(serviceError ?: listOf(getGenericError<AcceptancePushResponse?>()))
            }
            else {
                // Example: an array of two responses delivers only the first.
                success(array.data[0])
            }

        }
        catch ( e: Exception) {
            // A parse error is reported as a generic error; the client is still closed below
            failure(getGenericError(e))
        }
        finally {
            // Runs after whichever callback was called, including after a decode failure.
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

        // Same hand-built request as saveAcceptancePush with a partnerId header added. It posts
        // SaveDataLoginRequest, and saveDateLoginResult parses the answer. Unlike
        // saveAcceptancePush, this catch does not trace.
        scope.launch(Dispatchers.IO) {
            // A new AppHttpClient per call.
            val client = AppHttpClient()
            val url = getSaveDateLoginUrl(enviroment)
            try {
                val json = this@ProfileRepository.json
                val prototype = json.encodeToString(
                    json.serializersModule.serializer(typeOf<SaveDataLoginRequest>()),
                    saveDataLoginRequest
                )
                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(url)
                        val contentType = ContentType.Application.Json
                        headers(contentType)
                        accept(contentType)
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        // The partnerId header is present here, unlike in saveAcceptancePush.
                        header("partnerId",partnerId)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is OutgoingContent) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = HttpMethod.Post
                    },
                    client
                )
                val bodyText = call.execute().bodyAsText()
                withContext(Dispatchers.Main) {
                    // The client goes along so the result function can close it in its finally.
                    saveDateLoginResult(enviroment, bodyText,client,
                        success, failure)
                }

            }
            catch (e: Exception) {
                // Transport failure: the client is closed here, because saveDateLoginResult is not
                // reached.
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }

    /**
     * Decodes a ServiceResult holding a nullable SaveDataLoginResponse. Null data becomes failure,
     * through resolveError or a single generic error; otherwise success gets the data. The client
     * is always closed at the end.
     */
    private suspend fun saveDateLoginResult(
        environment: Environment,
        bodyText: String,
        client : HttpClient,
        success: (SaveDataLoginResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit) {
        try {
            val json = this@ProfileRepository.json
            // The nullable type argument lets an answer without data decode instead of throwing.
            val resultData = json.decodeFromString(
                json.serializersModule.serializer(typeOf<ServiceResult<SaveDataLoginResponse?>>()),
                bodyText
            ) as ServiceResult<SaveDataLoginResponse?>
            // Example: {data: null} goes to failure even when the envelope reports no errors.
            if (resultData.data == null) {
                val serviceError = resultData.resolveError()
                failure(serviceError ?: listOf(getGenericError<SaveDataLoginResponse?>()))
            }
            else {
                // data was checked non-null just above.
                success(resultData.data)
            }

        }
        catch ( e: Exception) {
            val resultError = getGenericError(e)
            failure(resultError)
        }
        finally {
            // Closes the client after the callback, on success, failure and exception alike.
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

        // Same hand-built request as saveDateLogin, posting SetAddressRequest to setaddress.
        // setAddressResult extracts the address list from the first element of the answer.
        scope.launch(Dispatchers.IO) {
            val client = AppHttpClient()
            val url = postSetAddressUrl(enviroment)
            try {
                val json = this@ProfileRepository.json
                // The serializer comes from the module by type, as in saveAcceptancePush.
                val prototype = json.encodeToString(
                    json.serializersModule.serializer(typeOf<SetAddressRequest>()),
                    setAddressRequest
                )
                println("Set Addres :: ")

                val call = HttpStatement(
                    HttpRequestBuilder().apply {
                        url(url)
                        val contentType = ContentType.Application.Json
                        headers(contentType)
                        accept(contentType)
                        header("authorization","Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId",partnerId)
                        // The body is the already serialized JSON string
                        if ((prototype as Any) is OutgoingContent) {
                            body = prototype
                            bodyType = null
                        } else {
                            body = prototype
                            val type = typeOf<String>()
                            bodyType = typeInfoOf(type.javaType, String::class, type)
                        }
                        method = HttpMethod.Post
                    },
                    client
                )
                val bodyText = call.execute().bodyAsText()
                withContext(Dispatchers.Main) {
                    // Parsing and callbacks run on the main dispatcher, and the client is closed
                    // there.
                    setAddressResult(enviroment, bodyText,client,
                        success, failure)
                }

            }
            catch(e: Exception) {
                // Closing here covers failures before setAddressResult is reached.
                client.close()
                val resultError = getGenericError(e)
                failure(resultError)
            }

        }

    }

    /**
     * Decodes an array envelope of SetAddressResponse. An empty array becomes failure; otherwise
     * success receives the addresses of the first element only. The client is closed in finally.
     */
    private suspend fun setAddressResult(
        environment: Environment,
        bodyText: String,
        client:HttpClient,
        success: (List<Address>) -> Unit,
        failure: (List<ServiceError>) -> Unit) {
        try {
            val json = this@ProfileRepository.json
            // The cast restores the generic type lost through the serializer lookup.
            val array = json.decodeFromString(
                json.serializersModule.serializer(typeOf<ServiceResult<Array<SetAddressResponse>>>()),
                bodyText
            ) as ServiceResult<Array<SetAddressResponse>>
            println("Set Addres result :: ")

            // No element means no result, so the error from resolveError, or a generic one, is
            // reported.
            if (array.data.isEmpty()) {
                val serviceError = array.resolveError()
                failure(serviceError ?: listOf(getGenericError<SetAddressResponse?>()))
            }
            else {
                // Example: two elements returned, and only the first element's addresses reach
                // success.
                success(array.data.get(0).addresses)
            }
        }
        catch ( e: Exception) {
            println("Set Addres :: ${e.message.toString()}")
            failure(getGenericError(e))
        }
        finally {
            // Runs after the callback or after the catch.
            client.close()
        }
    }

    /**
     * PATCHes the serialized UpdateAddressRequest through the shared httpClient property. success
     * receives the decoded UpdateAddressResponse without any check of its errors. The wrapping
     * updateAddress near the end of the class performs that check.
     */
    override fun updateAddress(
        enviroment: Environment,
        updateAddressRequest: UpdateAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateAddressResponse?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    ) {
        // No client variable is taken: each httpClient read may supply a fresh client if the
        // previous one was closed.
        scope.launch(Dispatchers.IO) {
            val urlRequest = patchUpdateAddressUrl(enviroment)
            try {
                val bodyRequest = json.encodeToString(updateAddressRequest)
                // PATCH sends the same headers and JSON body shape as the POST calls.
                val response = httpClient.patch(urlRequest) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyRequest)
                }
                val responseBody = response.bodyAsText()
                // Results are delivered on the main dispatcher
                withContext(Dispatchers.Main) {
                    // A decode exception leaves withContext and reaches the catch below.
                    success(json.decodeFromString<UpdateAddressResponse>(responseBody))
                }
            } catch (e: Exception) {
                // Closing here makes the next read of httpClient supply a new client.
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Posts the UpdateAddressRequest to setguestaddress, the same endpoint as createGuestAddress.
     * Here the answer is decoded directly into GuestAddressResponse and passed to success
     * unchecked.
     */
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
            // The endpoint is the guest set-address URL, not the PATCH update URL.
            val urlRequest = postSetGuestAddressUrl(enviroment)
            try {
                val bodyRequest = json.encodeToString(guestUpdateAddressRequest)

                println("Set Addres :: ")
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
                    // A decode failure ends in the catch, which closes the shared client.
                    success(json.decodeFromString<GuestAddressResponse>(responseBody))
                }
            } catch (e: Exception) {
                // The getter's replacement rule means later calls still get a usable client.
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * PATCHes user data and decodes the body directly as a UserProfile, without an error envelope.
     */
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
                // Uses the shared httpClient, as updateAddress does.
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
                    // A body that does not match UserProfile throws here and is reported as a
                    // generic error.
                    val userProfile: UserProfile = json.decodeFromString(responseBody)
                    success(userProfile)
                }
            } catch (e: Exception) {
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    /*
     * Loads the usual order. A cached response is handed out first; the API is
     * only called when nothing usable is cached or the cached one is older than a day.
     */
    fun usualOrderCached(
        enviroment: Environment,
        document: String,
        documentType: String,
        maxProducts: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (response: UsualOrderResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        // A local function, so its bare return leaves only sendResponse. success needs an empty
        // errors list and non-null data; every other case calls failure with errors.
        fun sendResponse(jsonResponse: String) {
            tracer.print(enviroment, jsonResponse)
            val response = json.decodeFromString<UsualOrderEnvelope>(jsonResponse)
            // Non-empty errors skip straight to failure.
            if (response.errors.isEmpty()) {
                response.data?.let {
                    success(it)
                    // Returns from sendResponse only, so failure below is skipped.
                    return
                }
            }
            // Reached also when errors is empty but data is null, in which case the list is empty.
            failure(response.errors)
        }

        scope.launch(Dispatchers.IO) {
            // Transaction() supplies a new client for this call.
            val client = Transaction().client
            val url = usualOrderUrl(enviroment)
            // The handler is created before the try so it is available to the cache branch and the
            // save call.
            val cacheHandler = CacheResponseHandler()
            try {
                // The three values form the request; its JSON is both the POST body and the source
                // of the cache key.
                val request = UsualOrderRequest(
                    document,
                    documentType,
                    maxProducts
                )
                val json = this@ProfileRepository.json
                // The same string is used for setRequest, createKey and setBody, so the key and
                // the body always match.
                val requestToAPI = json.encodeToString(request)
                // The API is called unless a cached date proves the entry recent.
                var requestApi = true
                // A local copy of the var property lets the compiler smart-cast it to non-null
                // below.
                val cacheSDK = this@ProfileRepository.cacheSDK
                if (cacheSDK != null) {
                    // The request must be set before sendCached, since the cached read is looked
                    // up by it.
                    cacheHandler.setRequest(requestToAPI, cacheSDK)
                    // The cached answer, if any, is sent on Default through the same local
                    // sendResponse.
                    cacheHandler.sendCached(cacheSDK, OrderType.USUALORDER, Dispatchers.Default, scope, ::sendResponse)
                    // The check counts "UO" entries before trying to read one.
                    if (cacheSDK.countEntries("UO") > 0L) {
                        // The stored response is read by the key built from the request JSON.
                        val cachedJson = cacheSDK.getResponse(cacheSDK.createKey(requestToAPI), "UO")
                        if (cachedJson != null) {
                            // The cached entry is decoded again here, only to read its date.
                            val cached = json.decodeFromString<UsualOrderEnvelope>(cachedJson)
                            val date = cached.data?.date
                            if (date != null) {
                                // A cached response older than a day is requested again
                                requestApi = try {
                                    val dateFormat = DateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val now = DateTime.now().utc
                                    // Example: a cached date 25 hours ago, plus one day, is one
                                    // hour ago, so now is later and the API is called. A date 3
                                    // hours ago gives false, and the cached answer stands.
                                    now > dateFormat.parse(date) + 1.days
                                } catch (e: Exception) {
                                    // A date that does not match the pattern forces a network
                                    // call.
                                    true
                                }
                            }
                        }
                    }
                }
                // false only when a cached entry carries a date less than a day old.
                if (requestApi) {
                    val response = client.post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(requestToAPI)
                    }
                    val jsonResponse = response.bodyAsText()
                    // The body is already a string, so the client can be closed before it is
                    // cached.
                    client.close()
                    // With a cache, the handler saves the body and sends it on Default. Without
                    // one, the elvis branch calls sendResponse directly on this IO coroutine.
                    cacheSDK?.let {
                        cacheHandler.saveResponse(
                            it,
                            OrderType.USUALORDER,
                            enviroment,
                            jsonResponse,
                            Dispatchers.Default,
                            scope,
                            ::sendResponse
                        )
                    } ?: sendResponse(jsonResponse)
                } else client.close()
            } catch (e: Exception) {
                // The message is traced if present; then the client is closed and a generic error
                // reported.
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                client.close()
                // Also covers decode failures of the cached entry that happen outside the inner
                // date try.
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Builds the URL for usualOrderCached.
     */
    override fun usualOrderUrl(enviromentConfig: Environment): String {
        return getApiProfile(enviromentConfig) + "/usualOrder"
    }

    /**
     * GETs coverage for city, street and partner without a partnerId header. The URL values are
     * unencoded. handleAddressCoverageResponse interprets the answer on the main dispatcher.
     */
    override fun validateAddressCoverage(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            // getValidateAddressCoverageUrl joins the three request fields with slashes as given.
            val url = getValidateAddressCoverageUrl(
                enviroment,
                validateAddressCoverageRequest.city,
                validateAddressCoverageRequest.street,
                validateAddressCoverageRequest.partner
            )
            try {
                // Only Accept and the two tokens are sent.
                val network = client.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                }
                val st = network.bodyAsText()


                withContext(Dispatchers.Main) {
                    // The client goes to the handler, which runs on Main.
                    handleAddressCoverageResponse(st, client, success, failure)
                }

            } catch (e: Exception) {
                // The client is closed before the fixed no-coverage error is reported.
                client.close()
                // Any error is reported as missing coverage
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }
        }
    }

    /**
     * Sends the same request as validateAddressCoverage; only the handler differs,
     * handleAddressCoverageNotFoodResponse.
     */
    override fun validateAddressCoverageNotFood(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The same shared provider client as validateAddressCoverage.
            val client = HttpClientProvider.client
            val url = getValidateAddressCoverageUrl(
                enviroment,
                validateAddressCoverageRequest.city,
                validateAddressCoverageRequest.street,
                validateAddressCoverageRequest.partner
            )
            try {
                val network = client.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                }
                val st = network.bodyAsText()


                withContext(Dispatchers.Main) {
                    // The difference between this method and validateAddressCoverage lies entirely
                    // in this handler.
                    handleAddressCoverageNotFoodResponse(st, client, success, failure)
                }

            } catch (e: Exception) {
                client.close()
                // Any error is reported as missing coverage
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }
        }
    }

    /**
     * Posts the serialized OtpRequest2 to the OTP validation endpoint.
     * handleOtpPuntosColombiaResponse produces the OtpResponse on the main dispatcher.
     */
    override fun validateOtpPuntosColombia(
        environment: Environment,
        request: OtpRequest2,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OtpResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postValidateOtpPuntosColombia(environment)
            try {
                // Encoding happens inside the try, so a failure here is traced and reported.
                val body = json.encodeToString(request)
                val network = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val st = network.bodyAsText()

                withContext(Dispatchers.Main) {
                    // Unlike getOTPPuntosColombia, the client is not closed before the handler.
                    handleOtpPuntosColombiaResponse(environment, st, client, success, failure)
                }

            } catch (e: Exception) {
                e.message?.let { tracer.print(environment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Sends a DELETE for the account of the given email. Errors here use code "ERROR" with the raw
     * exception message, not the generic connection error.
     */
    override fun deleteUserAccount(
        email: String,
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: () -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The helper is built directly from a success result and a new default client; only
            // its client is used.
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client
            // This resolves to the two-argument URL builder deleteUserAccount(environment, email).
            val urlFmr = deleteUserAccount(environment, email)
            try {

                val strResponse = client.delete(urlFmr) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    // This resolves to the five-argument handler overload, not to this method or
                    // to the URL builder.
                    deleteUserAccount(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                // e.message.toString() gives the text "null" when the exception has no message.
                failure(List(1) { ServiceError("ERROR", e.message.toString()) })
            }
        }
    }


    /**
     * POSTs without a body to the last-groceries-order URL. handleLastGroceriesOrder decodes the
     * answer into an OrderDetail on the main dispatcher.
     */
    fun getLastGroceriesOrder(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ): Job {
        // The Job of this coroutine is kept so it can be returned.
        val job = scope.launch(Dispatchers.IO) {
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client
            // The URL already carries version=1 in its query.
            val urlFmr = getLastGroceriesOrder(environment)
            try {

                val strResponse = client.post(urlFmr) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // The version is also sent as a header, with the same value as in the query.
                    header("version", "1")
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    handleLastGroceriesOrder(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                failure(getGenericError(e))
            }
        }
        // The request's own Job, so cancelling it stops this call alone.
        return job
    }

    /**
     * POSTs without a body for one order's products, with the order id in the query.
     * handleGroceriesOrderProductDetail turns the answer into a list of Product.
     */
    fun getGroceriesOrderProductDetail(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        orderId: String,
        vtex: String,
        success: (List<Product>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ): Job {
        val job = scope.launch(Dispatchers.IO) {
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client

            // orderId goes into the query without encoding.
            val urlFmr = getGroceriesOrderProductDetail(environment, orderId)
            try {

                val strResponse = client.post(urlFmr) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // The last string parameter is sent unchanged as an extra header.
                    header("vtex-segment", vtex)
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    handleGroceriesOrderProductDetail(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                failure(getGenericError(e))
            }
        }
        // Same as above: cancelling the returned Job stops this call alone.
        return job
    }

    /**
     * GETs the topics for a device token. The handler receives this repository and the client
     * wrapped in an ApiClient.
     */
    override fun getTopics(
        environment: Environment,
        deviceToken: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: TopicsResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A new NetworkClient per call; the local name httpClient shadows the class property
            // inside this coroutine.
            val httpClient = NetworkClient().httpClient
            val url = getTopics(environment, deviceToken)
            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response: HttpResponse = HttpStatement(request, httpClient).execute()
                val json: String = response.bodyAsText()

                // Results are delivered on the main thread
                withContext(Dispatchers.Main) {
                    // Named arguments pass the repository itself, the text and
                    // ApiClient(httpClient), with callbacks that forward unchanged.
                    handleTopicsResponse(
                        repository = this@ProfileRepository,
                        environment = environment,
                        jsonResponse = json,
                        api = ApiClient(httpClient),
                        success = { topicResult ->
                            success(topicResult)
                        },
                        failure = { errors ->
                            failure(errors)
                        }
                    )
                }

            } catch (exception: Exception) {
                httpClient.close()
                failure(getGenericError(exception))
            }
        }
    }


    /**
     * Creates an order form, then associates it with the email. The second step runs in a new IO
     * coroutine launched from createOrderFormId's success callback. Failures from creation are
     * forwarded unchanged.
     */
    override fun getOrderFormId(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: AssociationResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // The first positional lambda is success and the second is failure, matching
        // createOrderFormId's parameter order.
        createOrderFormId(enviroment,
            iAccessTokenBearer = iAccessTokenBearer,
            accessToken = accessToken,
            partnerId = partnerId, { orderFormResult ->
                scope.launch(Dispatchers.IO) {
                    // handleOrderFormId receives the created form together with the email and
                    // tokens, and reports through the caller's success and failure.
                    handleOrderFormId(
                        enviroment = enviroment,
                        email = email,
                        it = orderFormResult,
                        failure = failure,
                        iAccessTokenBearer = iAccessTokenBearer,
                        accessToken = accessToken,
                        partnerId = partnerId,
                        success = success
                    )
                }
            }, { errors ->
                failure(errors)
            })
    }

    /**
     * Creates an order form with no association step and forwards its result as is.
     */
    override fun getOrderFormIdGuest(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: OrderFormResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // The callbacks only forward, so the guest receives exactly the creation handler's output.
        createOrderFormId(enviroment,
            iAccessTokenBearer = iAccessTokenBearer,
            accessToken = accessToken,
            partnerId = partnerId, { formResult ->
                success(formResult)
            }, { errors ->
                failure(errors)
            })
    }

    /**
     * Must be called before the cached methods for them to have a cache. A second call replaces
     * the earlier instance.
     */
    override fun setupCache(databaseDriverFactory: CacheConfig) {
        // Builds the cache from the given configuration; the cached methods read this field when
        // they run.
        cacheSDK = CacheSDK(databaseDriverFactory)
    }

    // region profile: the delivery-method screens' address calls, under the request shapes they build

    /**
     * The coverage lookup with the screens' request: the path's values travel without Base64's
     * line end; the answer carries the street looked up.
     */
    fun getGeoCoordinatesAddress(
        enviroment: Environment,
        request: unnamed.GeoCoordinatesRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (geoCoordinates: unnamed.GeoCoordinatesAddress) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) = getGeoCoordinatesAddress(
        enviroment, GeoAddress(request.city.trim(), request.postalCode.trim(), request.country.trim()),
        iAccessTokenBearer, accessToken, { result ->
            val street = runCatching { String(java.util.Base64.getMimeDecoder().decode(request.postalCode.trim())) }.getOrDefault("")
            // The coordinates are copied from the result. The street is the trimmed postal code
            // run through the MIME Base64 decoder and turned into a String. Input the decoder
            // rejects makes runCatching yield an empty street instead of a failure.
            success(unnamed.GeoCoordinatesAddress(result.coordinateX, result.coordinateY, street))
        }, failure
    )

    /** The chosen address sent back (updateaddress): success gets the service's copy of it. */
    fun updateAddress(
        enviroment: Environment,
        request: unnamed.AddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Address) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) = updateAddress(enviroment, request.toUpdateAddressRequest(), iAccessTokenBearer, accessToken, partnerId, { response ->
        val address = response?.addresses?.firstOrNull { it.id == request.address.id }
        // Example: the service returns addresses with ids A and B, and the request's id is B, so B
        // reaches success. No match, a null response or any errors leads to failure instead.
        if (response != null && response.errors.isEmpty() && address != null) success(address)
        else failure(response?.errors.orEmpty())
    }, { errors -> failure(errors.orEmpty().filterNotNull()) })

    /** The guest's chosen address sent back (setguestaddress): success gets the guest's addresses. */
    fun updateGuestAddress(
        enviroment: Environment,
        request: unnamed.AddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (unnamed.GuestAddressList) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) = updateGuestAddress(enviroment, request.toUpdateAddressRequest(), iAccessTokenBearer, accessToken, partnerId, { response ->
        if (response != null && response.errors.isEmpty()) success(unnamed.GuestAddressList(Addresses(response.data?.addresses.orEmpty())))
        else failure(response?.errors.orEmpty())
    }, { errors -> failure(errors.orEmpty().filterNotNull()) })

    /**
     * The request's id fills both id and addressId, and addressLine fills both address and street.
     * email is left empty. The remaining fields are copied one to one.
     */
    private fun unnamed.AddressRequest.toUpdateAddressRequest() = UpdateAddressRequest(
        email = "",
        address = Address(
            id = address.id, addressId = address.id, address = address.addressLine, receiverName = address.fullName,
            complement = address.complement, neighborhood = address.neighborhood, country = address.country,
            state = address.state, city = address.city, street = address.addressLine, postalCode = address.postalCode,
            geoCoordinates = address.coordinates, addressType = address.addressType
        )
    )
    // endregion
}
