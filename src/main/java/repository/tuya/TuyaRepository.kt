/*
 * Wraps the wallet backend's HTTP calls as callback-style functions. Each public call starts a
 * coroutine on Dispatchers.IO in the inherited scope and opens its own HttpClient. It serializes
 * the request with the inherited json, posts it with bearer and AuthorizationAPP headers (plus
 * partnerId for some calls) and reads the body as text. It then switches to Dispatchers.Main and
 * hands the text, and usually the client, to a matching result function that ends in the success
 * or failure callback. Any exception is logged through tracer, the client is closed and failure
 * receives a one-item generic error list on Main. URLs come from the TuyaEndpoints overrides at
 * the bottom, which mostly append a fixed route to getApiTuya's per-environment prefix.
 */
package repository.tuya

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import repository.tracer.TracerLogs
import unnamed.AcceptTermsRequest
import unnamed.AcceptTermsResponse
import unnamed.BaseRepository
import unnamed.CashOutRequest
import unnamed.CashOutResponse
import unnamed.ConnectionRequest
import unnamed.CreateWalletRequest
import unnamed.CreateWalletResponse
import unnamed.Environment
import unnamed.GenerateOtpRequest
import unnamed.GenerateOtpResponse
import unnamed.LastConnection
import unnamed.MovementsQueryRequest
import unnamed.MovementsQueryResponse
import unnamed.PaymentQrRequest
import unnamed.PaymentQrResponse
import unnamed.QrInfoRequest
import unnamed.QrInfoResponse
import unnamed.SendMoneyRequest
import unnamed.SendMoneyResponse
import unnamed.ServiceError
import unnamed.TuyaEndpoints
import unnamed.ValidateOtpRequest
import unnamed.ValidateOtpResponse
import unnamed.WalletQuery
import unnamed.WalletQueryRequest

/**
 * The request functions and the URL builders live in one class, so each request asks this same
 * object for its URL through the TuyaEndpoints overrides, while scope and json come from
 * BaseRepository.
 */
class TuyaRepository: BaseRepository(), TuyaEndpoints {
    
    /**
     * Public and mutable, so the logger can be swapped; it is used only in the catch blocks, and
     * only when the caught exception has a non-null message.
     */
    var tracer: TracerLogs = TracerLogs()
    
    /**
     * Sends the full header set, including partnerId. On success the client is not closed in this
     * function; it is passed, open, to acceptTermsResult together with the raw body text, and no
     * environment is passed along.
     */
    fun acceptTerms(enviroment: Environment,
                    acceptTermsRequest: AcceptTermsRequest,
                    iAccessTokenBearer:String,
                    accessToken: String,
                    partnerId: String,
                    success: (acceptTermsResponse: AcceptTermsResponse) -> Unit,
                    failure: (errors: List<ServiceError>) -> Unit) {
        // The function returns at once; the outcome arrives later through one of the two
        // callbacks, and each path below invokes them on the Main dispatcher.
        scope.launch(Dispatchers.IO) {
            // A new client for every call, created before the try so that the catch block can
            // still reach it and close it.
            val client = HttpClient()
            // The URL is computed outside the try, so only failures from the serialization step
            // onward are turned into a failure callback.
            val url = postAcceptTermsUrl(enviromentConfig = enviroment)
            try {
                // Serialization runs inside the try, so a request object that cannot be encoded
                // reaches failure exactly like a network error would.
                val body = json.encodeToString(acceptTermsRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // The Bearer prefix is added here, while AuthorizationAPP carries accessToken
                    // unchanged, so iAccessTokenBearer must be passed without that prefix or the
                    // header would contain it twice.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }.bodyAsText()
                // Anything thrown inside this block, including by the result function, propagates
                // to the catch below, which then closes the client and also calls failure.
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.acceptTermsResult(response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                // The tracer only sees exceptions that carry a message; one with a null message is
                // still reported to the caller through failure.
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                // In the catch, the client is closed and failure is invoked on Main, as success is.
                client.close()
                // CancellationException is also an Exception, so a cancelled scope lands here too;
                // withContext then throws again immediately, so failure is not called in that
                // case.
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * Same request shape as acceptTerms, partnerId included, but createWalletResult is also given
     * the environment, along with the body text and the still-open client.
     */
    fun createWallet(enviroment: Environment,
                     createWalletRequest: CreateWalletRequest,
                     iAccessTokenBearer:String,
                     accessToken: String,
                     partnerId: String,
                     success: (createWalletResponse: CreateWalletResponse) -> Unit,
                     failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postCreateWalletUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(createWalletRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.createWalletResult(enviroment,response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    
    /**
     * Sends no partnerId header. Unlike most calls, the client is not handed to generateOtpResult;
     * that function gets the environment and the body text, and the client is closed here on Main
     * once it returns.
     */
    fun generateOTP(enviroment: Environment,
                    generateOtpRequest: GenerateOtpRequest,
                    iAccessTokenBearer:String,
                    accessToken: String,
                    success: (generateOtpResponse: GenerateOtpResponse) -> Unit,
                    failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postGenerateOtpUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(generateOtpRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.generateOtpResult(enviroment,response, success = success, failure = failure)
                    // Closed only after the result function returns; if that function throws, this
                    // line is skipped and the catch block closes the client instead.
                    client.close()
                }
            }  catch (e: Exception){
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * A plain GET with only an Accept header and no tokens, whose URL comes from baseUrl rather
     * than getApiTuya. citiesResult receives the HttpResponse itself plus the client and only the
     * success callback, so this failure callback is reached only from the catch.
     */
    fun getCities(enviroment: Environment,
                  success: (citiesResponse: List<String>) -> Unit,
                  failure: (errors: List<ServiceError>) -> Unit) {
        
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = getCitiesUrl(enviromentConfig = enviroment)
            try {
                // No bodyAsText here, so unlike the other calls the response body is not read on
                // the IO dispatcher.
                val response = client.get(url) {
                    accept(ContentType.Application.Json)
                }
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.citiesResult(response, client, success = success)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * Posts a ConnectionRequest with the full header set, partnerId included; lastConnectionResult
     * gets the text and the client, and its success callback yields a LastConnection.
     */
    fun getLastConection(enviroment: Environment,
                         lastConectionRequest: ConnectionRequest,
                         iAccessTokenBearer:String,
                         accessToken: String,
                         partnerId: String,
                         success: (lastConectionResponse: LastConnection) -> Unit,
                         failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postLastConectionUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(lastConectionRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.lastConnectionResult(response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * Takes the scanned text instead of a request object and builds the QrInfoRequest itself;
     * headers include partnerId.
     */
    fun getQRInfo(enviroment: Environment,
                  textQR: String,
                  iAccessTokenBearer:String,
                  accessToken: String,
                  partnerId: String,
                  success: (qrInfoResponse: QrInfoResponse
                  ) -> Unit,
                  failure: (errors: List<ServiceError>
                  ) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postGetQRInfo(enviromentConfig = enviroment)
            try {
                // Built inside the try, so a failure while building or encoding the request also
                // reaches failure instead of escaping the coroutine.
                val qrInfoRequest: QrInfoRequest = QrInfoRequest(textQR)
                val body = json.encodeToString(qrInfoRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }.bodyAsText()
                print(response)
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.qrInfoResult(response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * Sends no partnerId header; movementsQueryResult is given the environment, the body text and
     * the still-open client.
     */
    fun movementsQuery(enviroment: Environment,
                       movementsQueryRequest: MovementsQueryRequest,
                       iAccessTokenBearer:String,
                       accessToken: String,
                       success: (movementsQueryResponse: MovementsQueryResponse) -> Unit,
                       failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postMovementsQueryUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(movementsQueryRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.movementsQueryResult(
                        enviroment,
                        response,
                        client,
                        success = success,
                        failure = failure)
                }
            } catch (e: Exception){
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    /**
     * Builds no client or URL itself. After switching to Dispatchers.IO it passes every argument,
     * retryTime included, to paymentQRRequest, so request, retry and callback behaviour all follow
     * that function.
     */
    fun paymentQR(enviroment: Environment,
                  request: PaymentQrRequest,
                  iAccessTokenBearer:String,
                  accessToken: String,
                  partnerId: String,
                  retryTime: Int,
                  success: (paymentQrResponse: PaymentQrResponse) -> Unit,
                  failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // retryTime is passed first here although it is the sixth parameter of paymentQR;
            // these are positional arguments, so the order must match paymentQRRequest's
            // signature.
            paymentQRRequest(retryTime, enviroment, request, iAccessTokenBearer, accessToken, partnerId, success, failure)
        }
    }

    /**
     * Sends no partnerId header; sendMoneyResult receives the environment, the body text and the
     * client, and the success callback yields a SendMoneyResponse.
     */
    fun sendMoney(enviroment: Environment,
                  sendMoneyRequest: SendMoneyRequest,
                  iAccessTokenBearer:String,
                  accessToken: String,
                  success: (tuyaPaymentQrResponse: SendMoneyResponse) -> Unit,
                  failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postSendMoneyUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(sendMoneyRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.sendMoneyResult(enviroment, response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    
    /**
     * Mirrors generateOTP: no partnerId header, the client is not passed on, and it is closed here
     * on Main after validateOtpResult returns.
     */
    fun validateOTP(enviroment: Environment,
                    tuyaValidateOtpRequest: ValidateOtpRequest,
                    iAccessTokenBearer:String,
                    accessToken: String,
                    success: (tuyaValidateOtpResponse: ValidateOtpResponse) -> Unit,
                    failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postValidateOtpUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(tuyaValidateOtpRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.validateOtpResult(enviroment,response, success = success, failure = failure)
                    // If validateOtpResult throws, this close is skipped and the catch block
                    // closes the client before calling failure.
                    client.close()
                }
            } catch (e: Exception){
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    
    /**
     * Sends no partnerId header; walletQueryResult gets the body text and the open client but,
     * unlike sendMoneyResult, no environment.
     */
    fun walletQuery(enviroment: Environment,
                    walletQueryRequest: WalletQueryRequest,
                    iAccessTokenBearer:String,
                    accessToken: String,
                    success: (walletQueryResponse: WalletQuery) -> Unit,
                    failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postWalletQueryUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(walletQueryRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.walletQueryResult(response, client, success = success, failure = failure)
                }
            } catch (e: Exception){
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    
    /**
     * Same shape as walletQuery: two auth headers and no partnerId, with the text and client going
     * to cashOutResult.
     */
    fun cashOut(enviroment: Environment,
                cashOutRequest: CashOutRequest,
                iAccessTokenBearer: String,
                accessToken: String,
                success: (tuyaCashOutResponse: CashOutResponse) -> Unit,
                failure: (errors: List<ServiceError>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = postCashOutUrl(enviromentConfig = enviroment)
            try {
                val body = json.encodeToString(cashOutRequest)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@TuyaRepository.cashOutResult(response, client, success = success, failure = failure)
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviromentConfig = enviroment, message = it)
                }
                client.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
    
    
    
    /**
     * Each of these builders appends a fixed route to getApiTuya; for UAT, for example, this
     * returns baseUrl followed by /app/v1/BYVRKAXSWF/terms/acceptterms.
     */
    override fun postAcceptTermsUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig) +"/terms/acceptterms"
    }
    
    override fun postCreateWalletUrl(enviromentConfig: Environment): String {
        return  getApiTuya(enviromentConfig) +"/wallet/createwallet"
    }
    
    /**
     * The cities list is served from the environment's base URL (the backend.url setting).
     */
    override fun getCitiesUrl(enviromentConfig: Environment): String {
        // Because getApiTuya is bypassed, this route carries no per-environment API path; only the
        // host part changes with the environment.
        val url = enviromentConfig.baseUrl + "/dependencias/colombia.json"
        return url
    }
    
    override fun postGenerateOtpUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/wallet/generateotp"
    }
    
    override fun postLastConectionUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/transactions/getlastconnection"
    }
    override fun postGetQRInfo(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/transactions/getqrinfo"
    }
    
    override fun postMovementsQueryUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig) + "/transactions/movementsquery"
    }
    
    /**
     * No function in this class calls postPaymentQR directly; paymentQR reaches the backend only
     * through paymentQRRequest.
     */
    override fun postPaymentQR(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/transactions/paymentqr"
    }
    
    override fun postCancelQR(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/transactions/cancelqr"
    }
    
    override fun postSendMoneyUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig)+ "/transactions/sendmoney"
    }
    
    override fun postValidateOtpUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig) + "/wallet/validateotp"
    }
    
    override fun postWalletQueryUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig) + "/wallet/walletquery"
    }
    
    override fun postCashOutUrl(enviromentConfig: Environment): String {
        return getApiTuya(enviromentConfig) + "/transactions/cashout"
    }

    /**
     * Wraps any exception in a one-element list with code "1". The message is the fixed prefix
     * plus exception.message, so a message of Read timed out yields "Ha ocurrido un error con la
     * conexión: Read timed out", and a null message appears as the text null.
     */
    private fun getGenericError(exception : Exception) =
        listOf(
            ServiceError(code = "1", message = "Ha ocurrido un error con la "+"conexión: ${exception.message}")
        )
    
    // Base URL of the environment followed by its API path
    override fun getApiTuya(enviromentConfig: Environment): String {
        // DEV3 and TESTING share the same path, so they reach the same API under their own base
        // URLs; the environments with no path of their own take PRO's.
        return enviromentConfig.baseUrl + when (enviromentConfig) {
            // Only the path is chosen here; the host still comes from each environment's own
            // baseUrl, so PRO and an unlisted environment share a path but not necessarily a host.
            Environment.PRO -> "/app/v1/VIDHXMEUODJN"
            Environment.DEV3,
            Environment.TESTING -> "/app/v1/TBZPERIKNGAU"
            // Because of the else branch, adding a new Environment value compiles without a change
            // here, but the new value uses PRO's path until a case of its own is added.
            Environment.UAT -> "/app/v1/BYVRKAXSWF"
            else -> "/app/v1/VIDHXMEUODJN"
        }
    }
    
}
