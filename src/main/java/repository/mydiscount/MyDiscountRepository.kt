/*
 * Sends the discount-program, event, fast-login and product-info requests as JSON POSTs and
 * returns the decoded results through callbacks. Every public request method follows the same
 * path. It starts a coroutine on scope with the IO dispatcher, builds its URL through a post...Url
 * helper, serializes the request with json and posts it with bearer, app-token and partner
 * headers. The helper appends a fixed route to the environment's base path from getApiMyDiscount
 * or getApiCatalog. The reply text is decoded on the Main dispatcher and passed to success, while
 * any exception is logged through tracer and reported to failure as a one-element error list. Each
 * call opens and closes its own HttpClient, so no client is shared between calls.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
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
import repository.tracer.TracerLogs
import unnamed.ActiveCustomerRequest
import unnamed.ActiveCustomerResponse
import unnamed.ActiveEventRequest
import unnamed.ActiveEventResponse
import unnamed.ApiUrls
import unnamed.BaseRepository
import unnamed.CreateUserClifreRequest
import unnamed.CreateUserClifreResponse
import unnamed.Environment
import unnamed.GetEventLevelGoalRequest
import unnamed.GetEventLevelGoalResponse
import unnamed.GetProductShortInfoRequest
import unnamed.InactiveEventRequest
import unnamed.InactiveEventResponse
import unnamed.MyDiscountEventsRequest
import unnamed.MyDiscountEventsResponse
import unnamed.NewEventsResponse
import unnamed.ProductShortInfo
import unnamed.RegisterCustomerRequest
import unnamed.RegisterCustomerResponse
import unnamed.ServiceError
import unnamed.ValidateUserClifreRequest
import unnamed.ValidateUserClifreResponse

/**
 * Implements ApiUrls by overriding getApiCatalog and getApiMyDiscount; every other method takes
 * the environment as a parameter and none stores it, so one instance can serve several
 * environments at once.
 */
class MyDiscountRepository : BaseRepository(), ApiUrls {

    /**
     * Shared by all request methods for logging exception messages; it is a var, so a caller can
     * swap in another TracerLogs, and a running call uses whichever instance is set when its catch
     * block runs.
     */
    var tracer: TracerLogs = TracerLogs()
    
    /** Datos para el error genérico. */ 
    internal fun getGenericError(e: Exception): List<ServiceError> { 
        // List(1) builds a one-element list, so failure always receives exactly one error with
        // code "1"; when e.message is null the template writes the text null, e.g. "...conexión:
        // null".
        return List(1) { ServiceError(code = "1", message = "Ha ocurrido un error con la conexión: ${e.message}") }
    }
    /**
     * Returns at once; the result arrives later through the callbacks. success runs on the Main
     * dispatcher, failure on the IO dispatcher, and if success itself throws, failure is called as
     * well. Pass the bearer token without the Bearer prefix, because the method adds it.
     */
    fun activeCustomer(enviroment: Environment, activerCustomerRequest: ActiveCustomerRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (ActiveCustomerResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        // The launched job is not returned, so the caller cannot await or cancel this request; if
        // scope is cancelled mid-request, the cancellation exception is caught below and reported
        // through failure like any other error.
        scope.launch(Dispatchers.IO) {
            // A new client is opened per request, so it has to be closed on both paths: inside the
            // Main block after a reply and again in the catch.
            val call = HttpClient()
            val url = postActiveCustomerUrl(enviroment)
            try {
                // Encoding sits inside try, so a request that cannot be serialized also becomes
                // the generic error instead of escaping the coroutine.
                val body = json.encodeToString(activerCustomerRequest)
                // Header names and the Bearer prefix are identical in every method except
                // getProductShortInfo, which names the partner header differently.
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                // The HTTP status is not inspected; any reply body, whatever the status, goes on
                // to decoding, and only a decode failure routes it to failure.
                val responseData = response.bodyAsText()
                // Closing and decoding happen on Main, so success may touch main-thread state;
                // failure is invoked from the catch on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    call.close()
                    // The decode target is inferred from success's parameter type, here
                    // ActiveCustomerResponse; a body that does not match it throws and lands in
                    // the catch.
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                // Only a non-null message is logged; an exception without one skips the tracer and
                // still produces the error list.
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                // If the exception came from decoding or from success, the client was already
                // closed in the Main block and close is called on it again here.
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Same flow as activeCustomer against the myDiscount/activeEvent route, decoding into
         * ActiveEventResponse.
         */
        fun activeEvent(enviroment: Environment, activeEventRequest: ActiveEventRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (ActiveEventResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postActiveEventUrl(enviroment)
            try {
                val body = json.encodeToString(activeEventRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Same flow against the fastLogin/CreateUserClifre route, which sits under the MyDiscount
         * base path.
         */
        fun createUserClifre(enviroment: Environment, createUserClifreRequest: CreateUserClifreRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (CreateUserClifreResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postCreateUserClifreUrl(enviroment)
            try {
                val body = json.encodeToString(createUserClifreRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

    /**
     * TEST and AUDIT resolve to the same catalog path; PROD and the other environments take the
     * production path.
     */
    override fun getApiCatalog(enviromentConfig: Environment): String {
        // SANDBOX has its own segment, distinct from the one shared by TEST and AUDIT; PRODUCTION
        // and PROD share the production segment, and the else branch repeats it so any other enum
        // value resolves to production too.
        return when (enviromentConfig) {
            
            // Every branch prefixes baseUrl() of the same environment, so both host and path
            // segment change with it; e.g. TEST yields TEST.baseUrl() + "/app/v1/" + the TEST
            // segment.
            Environment.SANDBOX -> {
                "${enviromentConfig.baseUrl()}/app/v1/MQROFWTDNLRT"
            }
            Environment.TEST -> {
                "${enviromentConfig.baseUrl()}/app/v1/FGVKWSYHUBHI"
            }
            Environment.AUDIT -> {
                "${enviromentConfig.baseUrl()}/app/v1/FGVKWSYHUBHI"
            }
            Environment.PRODUCTION, Environment.PROD -> {
                "${enviromentConfig.baseUrl()}/app/v1/ZXMDVHWBJA"
            }
            else -> {
                "${enviromentConfig.baseUrl()}/app/v1/ZXMDVHWBJA"
            }
        }
    }

        /**
         * This follows the same rule as getApiCatalog: TEST and AUDIT share one path, the other
         * environments take the production path.
         */
        override fun getApiMyDiscount(enviromentConfig: Environment): String { 
        // These segments are independent of getApiCatalog's: for one environment the two resolvers
        // give different paths under the same baseUrl().
        return when (enviromentConfig) {
            
            // SANDBOX again gets its own segment rather than the TEST one.
            Environment.SANDBOX -> {
                "${enviromentConfig.baseUrl()}/app/v1/ZVZUDMYHFTJX"
            }
            Environment.TEST -> {
                "${enviromentConfig.baseUrl()}/app/v1/TLBKIOPFQIAL"
            }
            Environment.AUDIT -> {
                "${enviromentConfig.baseUrl()}/app/v1/TLBKIOPFQIAL"
            }
            Environment.PRODUCTION, Environment.PROD -> {
                "${enviromentConfig.baseUrl()}/app/v1/GPZGZWVRMT"
            }
            else -> {
                "${enviromentConfig.baseUrl()}/app/v1/GPZGZWVRMT"
            }
        }
    }

        /**
         * Same flow, decoding GetEventLevelGoalResponse; its route has no myDiscount folder, see
         * postGetEventLevelGoal.
         */
        fun getEventLevelGoal(enviroment: Environment, getEventLevelGoalRequest: GetEventLevelGoalRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (GetEventLevelGoalResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postGetEventLevelGoal(enviroment)
            try {
                val body = json.encodeToString(getEventLevelGoalRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Posts MyDiscountEventsRequest to myDiscount/events; getNewEvents sends the same request
         * type to a different route and decodes a different response.
         */
        fun getEvents(enviroment: Environment, myDiscountEventsRequest: MyDiscountEventsRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (MyDiscountEventsResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postEventsUrl(enviroment)
            try {
                val body = json.encodeToString(myDiscountEventsRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Parameter order differs from getProductShortInfo: here vtexSegment comes before
         * partnerId, so positional callers must not swap the two strings.
         */
        fun getNewEvents(enviroment: Environment, myDiscountEventsRequest: MyDiscountEventsRequest, iAccessTokenBearer: String, accessToken: String, vtexSegment: String, partnerId: String, success: (NewEventsResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            // Uses the getdiscounts route, not myDiscount/events, even though the request type
            // matches getEvents.
            val url = postGetdiscounts(enviroment)
            try {
                val body = json.encodeToString(myDiscountEventsRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    // Only this method and getProductShortInfo send this header; the value is
                    // passed through as given.
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * The only method that targets the catalog base path and expects a bare JSON array,
         * decoded straight into List<ProductShortInfo>.
         */
        fun getProductShortInfo(enviroment: Environment, getProductShortInfoRequest: GetProductShortInfoRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<ProductShortInfo>) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postGetProductShortInfo(enviroment)
            try {
                val body = json.encodeToString(getProductShortInfoRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    // The partner id goes in a header named partnerId here, while every other
                    // method sends it as siteId.
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    // An empty array decodes to an empty list and still reaches success; a JSON
                    // object body fails decoding and goes to failure.
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Same flow against myDiscount/InactiveEvent, whose capitalised route differs in case from
         * activeEvent's.
         */
        fun inactiveEvent(enviroment: Environment, inactiveEventRequest: InactiveEventRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (InactiveEventResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postInactiveEventUrl(enviroment)
            try {
                val body = json.encodeToString(inactiveEventRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Each post...Url helper appends a fixed route to one resolver, e.g.
         * postActiveCustomerUrl(SANDBOX) gives SANDBOX.baseUrl() + "/app/v1/" + the SANDBOX
         * MyDiscount segment + "/myDiscount/activeCustomer".
         */
        fun postActiveCustomerUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/activeCustomer"
    }

        fun postActiveEventUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/activeEvent"
    }

        /**
         * fastLogin routes hang off the MyDiscount base, not the catalog one, as does
         * postValidateUserClifreUrl.
         */
        fun postCreateUserClifreUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/fastLogin/CreateUserClifre"
    }

        fun postEventsUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/events"
    }

        /**
         * Lower-case route directly under the base path, without the myDiscount folder most
         * siblings use.
         */
        fun postGetEventLevelGoal(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/geteventlevelgoal"
    }

        /**
         * The only helper built on getApiCatalog, so changing the catalog segments affects
         * getProductShortInfo alone.
         */
        fun postGetProductShortInfo(enviromentConfig: Environment): String { 
        return "${getApiCatalog(enviromentConfig)}/getProductShortInfo"
    }

        /**
         * Route used by getNewEvents; like postGetEventLevelGoal it skips the myDiscount folder.
         */
        fun postGetdiscounts(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/getdiscounts"
    }

        fun postInactiveEventUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/InactiveEvent"
    }

        /**
         * Route used by registerCustomer.
         */
        fun postRegisterCustomerUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/registerCustomer"
    }

        fun postValidateUserClifreUrl(enviromentConfig: Environment): String { 
        return "${getApiMyDiscount(enviromentConfig)}/fastLogin/ValidateUserClifre"
    }

        /**
         * Same flow against myDiscount/registerCustomer, decoding RegisterCustomerResponse.
         */
        fun registerCustomer(enviroment: Environment, registerCustomerRequest: RegisterCustomerRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (RegisterCustomerResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postRegisterCustomerUrl(enviroment)
            try {
                val body = json.encodeToString(registerCustomerRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

        /**
         * Same flow against fastLogin/ValidateUserClifre, decoding ValidateUserClifreResponse.
         */
        fun validateUserClifre(enviroment: Environment, validateUserClifreRequest: ValidateUserClifreRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (ValidateUserClifreResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val call = HttpClient()
            val url = postValidateUserClifreUrl(enviroment)
            try {
                val body = json.encodeToString(validateUserClifreRequest)
                val response = call.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }
                val responseData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    call.close()
                    success(json.decodeFromString(responseData))
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                call.close()
                val errors = getGenericError(e)
                failure(errors)
            }
        }
    }

    
}
