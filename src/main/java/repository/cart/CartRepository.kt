/*
 * Wraps the cart HTTP endpoints: each public operation launches a coroutine on Dispatchers.IO
 * through Coroutines.launch and getScope, builds a fresh HttpClient and HttpRequestBuilder, and
 * reads the whole response as text. The URL comes from getApiCart, which picks a path by the
 * Environment ordinal, plus a fixed suffix per operation. Request bodies are JSON strings encoded
 * with getJson and the request type's serializer. The text goes, with the client and both
 * callbacks, to a matching *Result handler run through Coroutines.withContext on
 * Dispatchers.Default. Any exception instead is logged through tracer, closes the client and
 * reaches the failure callback with one generic ServiceError; the file-wide InternalAPI opt-in
 * covers the direct writes to request.body.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)

package repository.cart

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import kotlin.reflect.typeOf
import kotlinx.serialization.serializer
import repository.tracer.TracerLogs
import unnamed.AddCartRequest
import unnamed.BaseRepository
import unnamed.CartError
import unnamed.CartResponse
import unnamed.CartService
import unnamed.Coroutines
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.HeaderUtils
import io.ktor.client.HttpClient
import unnamed.JavaTypes
import unnamed.MediaTypes
import unnamed.MessageProperties
import unnamed.RemoveCartRequest
import unnamed.RequestOrderFormLocal
import unnamed.RequestUrlUtils
import unnamed.ServiceError
import unnamed.SyncOrderFormError
import unnamed.OrderFormLocal as SyncOrderFormResponse
import unnamed.TypeInfos
import unnamed.UnitLimitRule
import unnamed.UnitLimitRulesError
import unnamed.UnitLimitRulesV2Error
import unnamed.UnsupportedEnvironmentException
import unnamed.UpdateCartRequest
import unnamed.errorList

/**
 * Implements CartService on BaseRepository; getScope, getJson and the *Result handlers are called
 * unqualified and are not declared here. No per-request state is kept on the instance, so
 * concurrent calls each get their own client and request.
 */
class CartRepository: BaseRepository(), CartService {
    /**
     * Receives exception messages together with the environment. It is a public var, so callers
     * can replace it, and each catch reads it at the moment of failure.
     */
    var tracer=TracerLogs()
    /**
     * Builds the failure payload for every catch: a list holding one ServiceError with code "1"
     * and the exception message appended. A null message is interpolated as the text null.
     * repeat(1) adds the single element, matching the initial capacity of 1.
     */
    private fun getGenericError(e: Exception): List<ServiceError> {
        return ArrayList<ServiceError>(1).also { list -> repeat(1) { list.add(ServiceError(code = "1", message = "Ha ocurrido un error con la conexión: ${e.message}")) } }

    }

    /**
     * Maps the environment to the cart API root by its position in the Environment enum, not by
     * name, so reordering or inserting constants changes which path each environment gets.
     */
    override fun getApiCart(enviromentConfig: Environment): String {
        val baseUrl = enviromentConfig.baseUrl()
        // Ordinals 1 and 2 share one path; for example ordinal 2 yields baseUrl followed by the
        // same path as ordinal 1. Any other ordinal above 3 throws
        // UnsupportedEnvironmentException, and since every URL helper calls this, the exception
        // surfaces wherever they are called.
        val path = when (enviromentConfig.ordinal) {
            0 -> "/app/v1/RCRYCZTFBNPG"
            1, 2 -> "/app/v1/IRMNJTJLOCZJ"
            3 -> "/app/v1/FEUDCRCAUJ"
            else -> throw UnsupportedEnvironmentException()
        }
        return baseUrl + path
    }

    /**
     * Returns at once; the outcome arrives later through success or failure, from the launched
     * coroutine rather than the caller's thread. A failure from the catch runs on the IO
     * dispatcher.
     */
    fun addCart(
        enviroment: Environment,
        addCartRequest: AddCartRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (CartResponse) -> Unit,
        failure: (CartError) -> Unit,
    ) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            // A new HttpClient per call. The catch closes it; on the normal path it is passed to
            // addCartResult and not closed in this method.
            val cliente = HttpClient()
            // The URL is resolved before the try, so an UnsupportedEnvironmentException from
            // getApiCart is not caught below and no failure callback fires for it.
            val postAddCartUrl = postAddCartUrl(enviroment)

            try {
                val json = getJson()
                // Looks the serializer up in getJson's serializers module for AddCartRequest, so
                // registrations in that module apply. A serialization error is caught like a
                // network one.
                val body = json.encodeToString(json.serializersModule.serializer(typeOf<AddCartRequest>()), addCartRequest)
                val request = HttpRequestBuilder()
                request.url(postAddCartUrl)
                request.accept(ContentType.Application.Json)
                // Declares the content as JSON to match the encoded string body.
                MessageProperties.setContentType(request, ContentType.Application.Json)
                // Three credentials travel on every call: the bearer token under authorization,
                // accessToken under AuthorizationAPP, and the partner id.
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                // A String body always takes the else branch
                if ((body as Any) is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val bodyKType = typeOf<String>()
                    // Records the String type information that Ktor reads to decide how to send
                    // the body.
                    request.bodyType = TypeInfos.create(JavaTypes.fromKType(bodyKType), String::class, bodyKType)
                }
                request.method = HttpMethod.Post
                // Sends the request and suspends until the response arrives. The status code is
                // not inspected here, so error responses are read as text just like successful
                // ones.
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()
                // Hands the raw text, the open client and both callbacks to addCartResult on
                // Dispatchers.Default. This method does no parsing itself.
                Coroutines.withContext(Dispatchers.Default, addCartResult(enviroment, returnData, cliente, success, failure))
            } catch (e: Exception) {
                 // Only exceptions with a message are logged; the failure callback fires either
                 // way.
                 e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                // addCart reports 500 here, while the other cart operations report 502 for the
                // same kind of exception.
                failure(CartError(500,getGenericError(e)))
            }
        }, 2)
    }


    /**
     * Example: orderFormId abc gives the API root followed by /getcart?OrderFormId=abc. The id is
     * inserted as given.
     */
    fun getCartUrl(enviromentConfig: Environment,orderFormId: String): String {
        return "${getApiCart(enviromentConfig)}/getcart?OrderFormId=$orderFormId"
    }
    /**
     * Same flow as addCart, with a RemoveCartRequest body sent as PUT to the removecart URL and
     * the text handed to removeCartResult.
     */
    fun removeCart(enviroment: Environment, removeCartRequest: RemoveCartRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (CartResponse) -> Unit, failure: (CartError) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val putRemoveCartUrl = putRemoveCartUrl(enviroment)

            try {

                val json = getJson()
                val body = json.encodeToString(json.serializersModule.serializer(typeOf<RemoveCartRequest>()), removeCartRequest)
                val request = HttpRequestBuilder()
                request.url(putRemoveCartUrl)
                request.accept(ContentType.Application.Json)
                MessageProperties.setContentType(request, ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                // A String body always takes the else branch
                if ((body as Any) is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val bodyKType = typeOf<String>()
                    request.bodyType = TypeInfos.create(JavaTypes.fromKType(bodyKType), String::class, bodyKType)
                }
                request.method = HttpMethod.Put
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()
                Coroutines.withContext(Dispatchers.Default, removeCartResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(CartError(502, getGenericError(e)))

            }
        }, 2)
    }
    /**
     * Same flow as addCart, POSTing a RequestOrderFormLocal to syncorderform. It adds the segment
     * value as an extra header, and its success callback receives the type imported here under the
     * alias SyncOrderFormResponse.
     */
    fun syncOrderForm(enviroment: Environment, requestOrderFormLocal: RequestOrderFormLocal, iAccessTokenBearer: String, vtexSegment: String, accessToken: String, partnerId: String, success: (SyncOrderFormResponse) -> Unit, failure: (SyncOrderFormError) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val postSyncOrderFormUrl = postSyncOrderFormUrl(enviroment)
            try {

                val json = getJson()
                val body = json.encodeToString(json.serializersModule.serializer(typeOf<RequestOrderFormLocal>()), requestOrderFormLocal)
                val request = HttpRequestBuilder()
                request.url(postSyncOrderFormUrl)
                request.accept(ContentType.Application.Json)
                // Content-Type is added as a raw header here instead of through MessageProperties.
                // The failure below uses SyncOrderFormError with 502.
                request.header("Content-Type", "application/json")
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("vtex-segment", vtexSegment)
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                // A String body always takes the else branch
                if ((body as Any) is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val bodyKType = typeOf<String>()
                    request.bodyType = TypeInfos.create(JavaTypes.fromKType(bodyKType), String::class, bodyKType)
                }
                request.method = HttpMethod.Post
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()
                Coroutines.withContext(Dispatchers.Default, syncOrderFormResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(SyncOrderFormError(502, getGenericError(e)))

            }
        }, 2)
    }
    /**
     * The V2 rules endpoint; getUnitLimitRulesV2 is its only caller in this class.
     */
    fun getUnitLimitRulesV2Url(enviromentConfig: Environment):String {
        return "${getApiCart(enviromentConfig)}/getunitlimitrulev2"
    }
    /**
     * Used by both getUnitLimitRules and getUnitLimitRulesWithJSONRules, which therefore request
     * the same URL.
     */
    fun getUnitLimitRulesUrl(enviromentConfig: Environment):String {
        return "${getApiCart(enviromentConfig)}/getunitlimitrule"
    }
    /**
     * A GET with no body and no Content-Type. Only the result handler and the success signature
     * set it apart from getUnitLimitRulesWithJSONRules.
     */
    fun getUnitLimitRules(enviroment: Environment, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (List<UnitLimitRule>) -> Unit, failure: (UnitLimitRulesError) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val getUnitLimitRulesUrl = getUnitLimitRulesUrl(enviroment)
            try{
                val request = HttpRequestBuilder()
                request.url(getUnitLimitRulesUrl)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, cliente).execute()
                // The body is read in full as text before the handler is scheduled, so nothing is
                // parsed on the IO dispatcher.
                val returnData: String = response.bodyAsText()
                Coroutines.withContext(Dispatchers.Default, getUnitLimitRulesResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(UnitLimitRulesError(getGenericError(e)))
            }
        }, 2)
    }
    /**
     * Requests the same rules as getUnitLimitRules but routes the text through
     * getUnitLimitRulesWithJsonRulesResult, whose success callback takes a String beside the list.
     */
    fun getUnitLimitRulesWithJSONRules(enviroment: Environment, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (List<UnitLimitRule>,String) -> Unit, failure: (UnitLimitRulesError) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val getUnitLimitRulesUrl = getUnitLimitRulesUrl(enviroment)
            try{
                val request = HttpRequestBuilder()
                request.url(getUnitLimitRulesUrl)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()
                Coroutines.withContext(Dispatchers.Default, getUnitLimitRulesWithJsonRulesResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(UnitLimitRulesError(getGenericError(e)))
            }
        }, 2)
    }
    /**
     * Like getUnitLimitRulesWithJSONRules, but against the V2 URL.
     */
    fun getUnitLimitRulesV2(enviroment: Environment, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (List<UnitLimitRule>,String) -> Unit, failure: (UnitLimitRulesV2Error) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val getUnitLimitRulesUrl = getUnitLimitRulesV2Url(enviroment)
            try{
                val request = HttpRequestBuilder()
                request.url(getUnitLimitRulesUrl)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()

                Coroutines.withContext(Dispatchers.Default, getUnitLimitRulesV2Result(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                // The V2 error carries the generic list plus an errorList built from an empty
                // list, so that second part is always empty when it comes from an exception.
                failure(UnitLimitRulesV2Error(getGenericError(e), errorList(emptyList())))
            }
        }, 2)
    }
    /**
     * A GET of one cart by order form id. The local named postAddCartUrl holds the getcart URL
     * from getCartUrl, and an exception reports 502.
     */
    fun getCart(enviroment: Environment, orderFormId: String,iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (CartResponse) -> Unit, failure: (CartError) -> Unit) {
        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val postAddCartUrl = getCartUrl(enviroment,orderFormId)
            try{
                val request = HttpRequestBuilder()
                request.url(postAddCartUrl)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()

                Coroutines.withContext(Dispatchers.Default, getCartResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(CartError(502,getGenericError(e)))
            }
        }, 2)
    }
    /**
     * Each of these helpers appends a fixed operation segment to getApiCart, so all of them throw
     * for an unsupported environment.
     */
    fun postAddCartUrl(enviromentConfig: Environment): String {
        return "${getApiCart(enviromentConfig)}/addcart"
    }
    fun postSyncOrderFormUrl(enviromentConfig: Environment): String {
        return "${getApiCart(enviromentConfig)}/syncorderform"
    }
    fun putRemoveCartUrl(enviromentConfig: Environment): String {
        return "${getApiCart(enviromentConfig)}/removecart"
    }
    fun putUpdateCartUrl(enviromentConfig: Environment): String {
        return "${getApiCart(enviromentConfig)}/updatecart"
    }

    /**
     * Same flow as removeCart, with an UpdateCartRequest sent as PUT to updatecart. The result is
     * handled by updateCartResult, and exceptions are reported as 502.
     */
    fun updateCart(enviroment: Environment, updateCartRequest: UpdateCartRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (CartResponse) -> Unit, failure: (CartError) -> Unit) {

        Coroutines.launch(getScope(), Dispatchers.IO, 0,  {
            val cliente = HttpClient()
            val putUpdateCartUrl = putUpdateCartUrl(enviroment)

            try {

                val json = getJson()
                val body = json.encodeToString(json.serializersModule.serializer(typeOf<UpdateCartRequest>()), updateCartRequest)
                val request = HttpRequestBuilder()
                request.url(putUpdateCartUrl)
                request.accept(ContentType.Application.Json)
                MessageProperties.setContentType(request, ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                // A String body always takes the else branch
                if ((body as Any) is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val bodyKType = typeOf<String>()
                    request.bodyType = TypeInfos.create(JavaTypes.fromKType(bodyKType), String::class, bodyKType)
                }
                request.method = HttpMethod.Put
                val response = HttpStatement(request, cliente).execute()
                val returnData: String = response.bodyAsText()
                Coroutines.withContext(Dispatchers.Default, updateCartResult(enviroment,returnData, cliente, success, failure))
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                cliente.close()
                failure(CartError(502, getGenericError(e)))

            }
        }, 2)
    }

}
