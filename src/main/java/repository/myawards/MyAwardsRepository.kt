/*
 * Builds the endpoint URLs for the awards and awards-parameter services for each Environment, then
 * calls those endpoints with Ktor and hands decoded results to callbacks. Each public call method
 * follows the same path: launch on the IO dispatcher, open a new HttpClient, build a request with
 * three auth headers, execute it and read the body as text. It then switches to Main to trace,
 * decode and choose between success and failure. Any exception along the way, including a decode
 * error raised inside the Main block, falls into the catch, which closes the client and reports
 * one generic ServiceError. The tracer field and the inherited scope and json are shared by every
 * call.
 */
package repository.myawards

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import repository.tracer.TracerLogs
import unnamed.ActivateGoalRequest
import unnamed.ActivateGoalResponse
import unnamed.BaseRepository
import unnamed.CustomerActivationRequest
import unnamed.CustomerActivationResponse
import unnamed.Environment
import unnamed.Goal
import unnamed.GoalsQueryRequest
import unnamed.GoalsQueryResponse
import unnamed.MyAwardsApi
import unnamed.Reward
import unnamed.RewardActivationRequest
import unnamed.RewardActivationResponse
import unnamed.RewardsQueryRequest
import unnamed.RewardsQueryResponse
import unnamed.SelectParameter
import unnamed.SelectParameterResponse
import unnamed.ServiceError

/**
 * Implements MyAwardsApi for the URL builders; the callback-based request methods are extra
 * members that use those builders and the scope, json and tracer members.
 */
class MyAwardsRepository : BaseRepository(), MyAwardsApi {

    /**
     * Wraps any exception into a one-element list with code "1" and a fixed connection-error text
     * followed by e.message. A null message is interpolated as the text "null", so the list is
     * never empty and failure always gets one entry.
     */
    private fun getGenericError(e: Exception): List<ServiceError> {
        return List(1) {
            ServiceError(
                code = "1",
                message = "Ha ocurrido un error con la conexión: ${e.message}"
            )
        }
    }

    /**
     * This is the base for every /awards endpoint. QA and PROJECT share the same path; the other
     * environments take the production path.
     */
    override fun getApiMyAwards(enviromentConfig: Environment): String {
        // Concatenates the environment's baseUrl() with a per-environment path segment. The else
        // branch gives any Environment value not listed here the same segment as PRODUCTION, so
        // adding a new enum value silently routes it to the production path.
        return "${enviromentConfig.baseUrl()}${
            when (enviromentConfig) {
                Environment.DEVELOPMENT -> "/app/v1/YBAAUHBMEVTJ"
                Environment.QA -> "/app/v1/XMFYFERQBNCP"
                Environment.PROJECT -> "/app/v1/XMFYFERQBNCP"
                Environment.PRODUCTION -> "/app/v1/LTPGYEXMCX"
                else -> "/app/v1/LTPGYEXMCX"
            }
        }"
    }

    /**
     * Follows the same shape as getApiMyAwards but with its own segments. DEVELOPMENT has its own
     * path, QA and PROJECT share one, and PRODUCTION and every other value share a third.
     */
    override fun getApiMyAwardsParameter(enviromentConfig: Environment): String {
        return "${enviromentConfig.baseUrl()}${
            when (enviromentConfig) {
                Environment.DEVELOPMENT -> "/app/v1/UWSSMSNKSWWJ"
                Environment.QA -> "/app/v1/KPTSEDQXNUYN"
                Environment.PROJECT -> "/app/v1/KPTSEDQXNUYN"
                Environment.PRODUCTION -> "/app/v1/JBKWMBSUWJ"
                else -> "/app/v1/JBKWMBSUWJ"
            }
        }"
    }

    /**
     * Return the url for the API Get "/awardsparametres/selectparameters"
     * @param environmentConfig The environment
     * @return The url
     */
    override fun getSelectParameter(environmentConfig: Environment): String {
        // For example, Environment.QA yields QA.baseUrl() + "/app/v1/KPTSEDQXNUYN" +
        // "/awardsparametres/selectparameters". This one-argument overload is distinct from the
        // request method of the same name below, which calls it.
        return "${getApiMyAwardsParameter(environmentConfig)}/awardsparametres/selectparameters"
    }

    /**
     * This and the four builders below each append a fixed "/awards/..." suffix to getApiMyAwards,
     * so all five share that base and its environment mapping.
     */
    override fun postActivateGoal(enviromentConfig: Environment): String {
        return "${getApiMyAwards(enviromentConfig)}/awards/activategoal"
    }

    override fun postCustomerActivation(enviromentConfig: Environment): String {
        return "${getApiMyAwards(enviromentConfig)}/awards/customeractivation"
    }

    override fun postGoalsQuery(enviromentConfig: Environment): String {
        return "${getApiMyAwards(enviromentConfig)}/awards/goalsquery"
    }

    override fun postRewardActivation(enviromentConfig: Environment): String {
        return "${getApiMyAwards(enviromentConfig)}/awards/rewardactivation"
    }

    override fun postRewardsQuery(enviromentConfig: Environment): String {
        return "${getApiMyAwards(enviromentConfig)}/awards/rewardsquery"
    }

    /**
     * method for get SelectParameters of [MyAwardsRepository]; passes the first one to [success]
     * @param environment The environment
     */
    fun getSelectParameter(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (SelectParameter) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // The request and the body read run on the IO dispatcher. The tracing, parsing and
        // callbacks of the normal path switch to Main, as does the failure callback of the catch.
        scope.launch(Dispatchers.IO) {
            // A fresh client is created for every call, and every branch below, including the
            // catch, closes it once the response is handled.
            val client = HttpClient()
            val url = getSelectParameter(environment)
            try {
                // The caller passes the raw bearer token because the "Bearer " prefix is added
                // here. The other two tokens and partnerId are sent exactly as given.
                val builder = HttpRequestBuilder().apply {
                    url(url)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }
                val response = HttpStatement(builder, client).execute()
                val bodyString = response.bodyAsText()
                // Writes the raw body to standard output on the IO dispatcher before it is traced
                // on Main.
                print(bodyString)
                withContext(Dispatchers.Main) {
                    tracer.print(environment, bodyString)

                    // If the body is not valid SelectParameterResponse JSON, this throws inside
                    // withContext. The exception propagates to the catch below, so the caller gets
                    // the generic error rather than the server's errors.
                    val responseObject = json.decodeFromString<SelectParameterResponse>(bodyString)
                    // Both conditions must hold: no errors and a non-null parameters list. Errors
                    // present, data null or parameters null all take the else branch.
                    if (responseObject.errors.isEmpty() && responseObject.data?.parameters != null) {
                        client.close()
                        // Only element 0 is delivered and any further parameters are dropped. An
                        // empty list produces a locally built error with code "1" instead of
                        // calling success.
                        if (responseObject.data.parameters.isNotEmpty()) {
                            success(responseObject.data.parameters[0])
                        } else {
                            failure(listOf(ServiceError("1", "is empty")))
                        }
                    } else {
                        client.close()
                        // When errors is empty but data or parameters was null, failure is called
                        // with an empty list.
                        failure(responseObject.errors)
                    }
                }
            } catch (e: Exception) {
                // Unlike the normal path, tracer is called here on the IO dispatcher, not on
                // Main; failure switches to Main. The exception message is logged through the
                // same string parameter used for response bodies.
                e.message?.let {
                    tracer.print(
                        environment = environment,
                        string = it
                    )
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * method for customer activation of [MyAwardsRepository]
     * @param inputRequest The request
     * @param enviroment The environment
     */
    fun customerActivation(
        inputRequest: CustomerActivationRequest,
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val postCustomerActivationUrl = postCustomerActivation(enviroment)
            try {
                // The request is serialized before the builder is set up, so a serialization
                // exception also goes to the catch and the generic error.
                val bodyString = json.encodeToString(inputRequest)

                val builder = HttpRequestBuilder().apply {
                    url(postCustomerActivationUrl)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyString)
                    method = HttpMethod.Post
                }
                val response = HttpStatement(builder, client).execute()
                val bodyStringResponse = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(
                        environment = enviroment,
                        string = bodyStringResponse
                    )
                    val customerActivationResponse =
                        json.decodeFromString<CustomerActivationResponse>(bodyStringResponse)
                    // Success needs an empty errors list and a non-null value. The value is a
                    // Boolean, so success can be called with false; callers must check it rather
                    // than treat the success callback as "activated".
                    if (customerActivationResponse.errors.isEmpty() &&
                        customerActivationResponse.data?.value != null
                    ) {
                        client.close()
                        success(customerActivationResponse.data.value)
                    } else {
                        client.close()
                        // This can be an empty list when errors is empty but data or value is
                        // null.
                        failure(customerActivationResponse.errors)
                    }
                }
            } catch (e: Exception) {
                // Here, and in the other request methods below, the catch does not trace, unlike
                // getSelectParameter.
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * method for get Goals Query of [MyAwardsRepository]
     * @param inputRequest The request
     * @param enviroment The environment
     */
    fun getGoalsQuery(
        inputRequest: GoalsQueryRequest,
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<Goal>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val postGoalQueryUrl = postGoalsQuery(enviroment)
            try {
                val bodyString = json.encodeToString(inputRequest)

                val builder = HttpRequestBuilder().apply {
                    url(postGoalQueryUrl)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyString)
                    method = HttpMethod.Post
                }
                val response = HttpStatement(builder, client).execute()
                val bodyStringResponse = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    tracer.print(
                        environment = enviroment,
                        string = bodyStringResponse
                    )
                    print(bodyStringResponse)
                    // The status checked below is a field of the decoded body, not the HTTP status
                    // of the response.
                    val getGoalQueryResponse = json.decodeFromString<GoalsQueryResponse>(bodyStringResponse)

                    // A body status of 400 is checked first and turns into success with an empty
                    // list, even if errors is non-empty. For example, {status: 400, errors: [e]}
                    // gives success([]), not failure.
                    if (getGoalQueryResponse.status == 400) {
                        client.close()
                        success(emptyList())
                    } else {
                        // Any other body status, such as 500 or 201, goes to failure with the
                        // body's errors, which may be empty.
                        if (getGoalQueryResponse.errors.isEmpty() && getGoalQueryResponse.data != null &&
                            getGoalQueryResponse.status == 200
                        ) {
                            client.close()
                            // A null goals field within non-null data is delivered as an empty
                            // list.
                            success(getGoalQueryResponse.data.goals ?: emptyList())
                        } else {
                            client.close()
                            failure(getGoalQueryResponse.errors)
                        }
                    }
                }
            } catch (e: Exception) {
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * method for get Rewards Query of [MyAwardsRepository]
     * @param inputRequest The request
     * @param environment The environment
     */
    fun getRewardsQuery(
        inputRequest: RewardsQueryRequest,
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<Reward>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val postRewardsQueryUrl = postRewardsQuery(environment)
            try {
                val bodyString = json.encodeToString(inputRequest)

                val builder = HttpRequestBuilder().apply {
                    url(postRewardsQueryUrl)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyString)
                    method = HttpMethod.Post
                }
                val response = HttpStatement(builder, client).execute()
                val bodyStringResponse = response.bodyAsText()
                // The body is printed twice: once here on IO with a "RESPONSE ->" prefix, and
                // again without a prefix on Main below.
                print("RESPONSE ->$bodyStringResponse")
                withContext(Dispatchers.Main) {
                    tracer.print(
                        environment = environment,
                        string = bodyStringResponse
                    )
                    print(bodyStringResponse)
                    val getRewardQueryResponse = json.decodeFromString<RewardsQueryResponse>(bodyStringResponse)
                    // Same rule as getGoalsQuery but without the 400 branch, so a body status of
                    // 400 reaches failure here.
                    if (getRewardQueryResponse.errors.isEmpty() &&
                        getRewardQueryResponse.data != null &&
                        getRewardQueryResponse.status == 200
                    ) {
                        client.close()
                        // A null rewards field within non-null data is delivered as an empty list.
                        success(getRewardQueryResponse.data.rewards ?: emptyList())
                    } else {
                        client.close()
                        failure(getRewardQueryResponse.errors)
                    }
                }
            } catch (e: Exception) {
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * method for activate a goal of [MyAwardsRepository]
     * @param inputRequest The request
     * @param environment The environment
     */
    fun activateGoal(
        inputRequest: ActivateGoalRequest,
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val postActivateGoalUrl = postActivateGoal(environment)
            try {
                val bodyString = json.encodeToString(inputRequest)

                val builder = HttpRequestBuilder().apply {
                    url(postActivateGoalUrl)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyString)
                    method = HttpMethod.Post
                }

                val response = HttpStatement(builder, client).execute()
                // These lines print the serialized request and, after it is read, the response
                // body to standard output on the IO dispatcher.
                println("bodyString")
                println(bodyString)
                println("Respuesta")
                val bodyStringResponse = response.bodyAsText()
                println(bodyStringResponse)
                withContext(Dispatchers.Main) {
                    tracer.print(
                        environment = environment,
                        string = bodyStringResponse
                    )
                    val activateGoalResponse =
                        json.decodeFromString<ActivateGoalResponse>(bodyStringResponse)
                    // Like customerActivation, this requires no errors and a non-null Boolean
                    // value, so success(false) is possible.
                    if (activateGoalResponse.errors.isEmpty() && activateGoalResponse.data?.value != null) {
                        client.close()
                        success(activateGoalResponse.data.value)
                    } else {
                        client.close()
                        failure(activateGoalResponse.errors)
                    }
                }
            } catch (e: Exception) {
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * method for reward activation of [MyAwardsRepository]
     * @param inputRequest The request
     * @param enviroment The environment
     */
    fun rewardActivation(
        inputRequest: RewardActivationRequest,
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            // Despite its name, postActivateGoalUrl holds the postRewardActivation URL here, so
            // this method posts to "/awards/rewardactivation".
            val postActivateGoalUrl = postRewardActivation(enviroment)
            try {
                val bodyString = json.encodeToString(inputRequest)

                val builder = HttpRequestBuilder().apply {
                    url(postActivateGoalUrl)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(bodyString)
                    method = HttpMethod.Post
                }

                val response = HttpStatement(builder, client).execute()

                val bodyStringResponse = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(
                        environment = enviroment,
                        string = bodyStringResponse
                    )
                    val rewardActivationResponse =
                        json.decodeFromString<RewardActivationResponse>(bodyStringResponse)
                    // Same rule as the other activations: success gets the Boolean value, which
                    // may be false, and an empty errors list reaches failure when data or value is
                    // null.
                    if (rewardActivationResponse.errors.isEmpty() &&
                        rewardActivationResponse.data?.value != null
                    ) {
                        client.close()
                        success(rewardActivationResponse.data.value)
                    } else {
                        client.close()
                        failure(rewardActivationResponse.errors)
                    }
                }
            } catch (e: Exception) {
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * The tracer is assigned at construction, before any method can run, even though it is
     * declared last. It is a public var, so it can be replaced; every request method reads the
     * current instance when its Main block runs.
     */
    var tracer = TracerLogs()
}
