/*
 * Turns the raw answers of TuyaRepository's calls into typed callbacks, and also sends QR
 * payments. The readers follow three patterns. Some decode first and let a handle* function choose
 * the branch, in which case success gets the value decoded here. Some hand everything to a handle*
 * function. Some decode and decide by themselves whether errors is empty. paymentQRRequest owns a
 * whole round trip, including retries, and cancelQR reuses it with another URL and no retries.
 */
package repository.tuya

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import unnamed.AcceptTermsResponse
import unnamed.CashOutResponse
import unnamed.CreateWalletResponse
import unnamed.Environment
import unnamed.GenerateOtpResponse
import unnamed.LastConnection
import unnamed.Movements
import unnamed.PaymentQrRequest
import unnamed.PaymentQrResponse
import unnamed.QrInfoResponse
import unnamed.SendMoneyResponse
import unnamed.ServiceError
import unnamed.ValidateOtpResponse
import unnamed.WalletQuery

// The result readers TuyaRepository's calls hand their answers to: each decodes the answer and
// calls success with it, or failure with its errors; where a handle* function holds the rule, it
// decides.

internal fun <T> Json.parse(deserializer: DeserializationStrategy<T>, text: String): T = decodeFromString(deserializer, text)

internal fun TuyaRepository.acceptTermsResult(
    response: String, client: HttpClient,
    success: (AcceptTermsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // The answer is decoded up front so the success lambda can hand over the full response; the
    // handler only decides which branch runs.
    val decoded = json.decodeFromString(AcceptTermsResponse.serializer(), response)
    // The handler reports failure with a nullable list, and null is turned into an empty list so
    // failure always receives a list.
    handleAcceptTerms(response, client, { success(decoded) }, { failure(it ?: emptyList()) })
}

/**
 * The value handleCreateWallet gives to success is wrapped in a CreateWalletResponse before the
 * caller sees it.
 */
internal fun TuyaRepository.createWalletResult(
    environment: Environment, response: String, client: HttpClient,
    success: (CreateWalletResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCreateWallet(environment, response, client, { success(CreateWalletResponse(it)) }, failure)

/**
 * This reader takes no client, so nothing is closed here.
 */
internal fun TuyaRepository.generateOtpResult(
    environment: Environment, response: String,
    success: (GenerateOtpResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    val decoded = json.decodeFromString(GenerateOtpResponse.serializer(), response)
    handleGenerateOTP(environment, response, { success(decoded) }, failure)
}

/**
 * This is the only reader that takes an HttpResponse rather than text, and the only one with no
 * failure callback.
 */
internal suspend fun TuyaRepository.citiesResult(
    response: HttpResponse, client: HttpClient, success: (List<String>) -> Unit
) = handleGetCities(response, client, success)

internal fun TuyaRepository.lastConnectionResult(
    response: String, client: HttpClient,
    success: (LastConnection) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleGetLastConection(response, client, success, failure)

internal fun TuyaRepository.qrInfoResult(
    response: String, client: HttpClient,
    success: (QrInfoResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // This follows the same decode-then-delegate pattern as acceptTermsResult, but passes failure
    // on unchanged.
    val decoded = json.decodeFromString(QrInfoResponse.serializer(), response)
    handleGetQRInfo(response, client, { success(decoded) }, failure)
}

/**
 * handleMovementsQuery both decides the branch and builds the Movements value.
 */
internal fun TuyaRepository.movementsQueryResult(
    environment: Environment, response: String, client: HttpClient,
    success: (Movements) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleMovementsQuery(environment, response, client, success, failure)

internal fun TuyaRepository.sendMoneyResult(
    environment: Environment, response: String, client: HttpClient,
    success: (SendMoneyResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // The raw answer is traced before decoding, so a body that fails to decode is still printed.
    tracer.print(environment, response)
    val decoded = json.decodeFromString(SendMoneyResponse.serializer(), response)
    // The client is closed before the branch is chosen. With an empty errors list success gets the
    // whole decoded answer; otherwise failure gets its errors.
    client.close()
    if (decoded.errors.isEmpty()) success(decoded) else failure(decoded.errors)
}

internal fun TuyaRepository.validateOtpResult(
    environment: Environment, response: String,
    success: (ValidateOtpResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // This is traced like sendMoneyResult, but there is no client to close.
    tracer.print(environment, response)
    val decoded = json.decodeFromString(ValidateOtpResponse.serializer(), response)
    if (decoded.errors.isEmpty()) success(decoded) else failure(decoded.errors)
}

internal fun TuyaRepository.walletQueryResult(
    response: String, client: HttpClient,
    success: (WalletQuery) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // This decides like sendMoneyResult, but without tracing.
    val decoded = json.decodeFromString(WalletQuery.serializer(), response)
    client.close()
    if (decoded.errors.isEmpty()) success(decoded) else failure(decoded.errors)
}

internal fun TuyaRepository.cashOutResult(
    response: String, client: HttpClient,
    success: (CashOutResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    val decoded = json.decodeFromString(CashOutResponse.serializer(), response)
    // handleCashOut chooses the branch, and success receives the answer decoded above.
    handleCashOut(response, client, { success(decoded) }, failure)
}

/**
 * Sends a QR payment (or, with [url], its annulment); a connection failure is tried again while
 * [retryTime] lasts. Both callbacks run on the main thread.
 */
internal suspend fun TuyaRepository.paymentQRRequest(
    retryTime: Int, enviroment: Environment, request: PaymentQrRequest,
    iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (PaymentQrResponse) -> Unit, failure: (List<ServiceError>) -> Unit,
    url: String = postPaymentQR(enviroment)
) {
    // A new client is made per attempt; a retry builds its own after this one is closed in the
    // catch.
    val client = HttpClient()
    // This becomes true once the body text has arrived. After that, a decode or callback exception
    // is never retried and goes straight to failure.
    var received = false
    try {
        val response = client.post(url) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("authorization", "Bearer $iAccessTokenBearer")
            header("AuthorizationAPP", accessToken)
            header("partnerId", partnerId)
            setBody(json.encodeToString(PaymentQrRequest.serializer(), request))
        }.bodyAsText()
        received = true
        client.close()
        val decoded = json.decodeFromString(PaymentQrResponse.serializer(), response)
        withContext(Dispatchers.Main) {
            // Success needs both an empty errors list and non-null data. With empty errors and
            // null data, failure is called with an empty list.
            if (decoded.errors.isEmpty() && decoded.data != null) success(decoded) else failure(decoded.errors)
        }
    } catch (e: Exception) {
        client.close()
        // Example: retryTime 2 allows up to three attempts, at 2, 1 and 0, and the attempt at 0
        // reports the connection error.
        if (retryTime > 0 && !received) {
            // The recursive call keeps the same url, so an annulment is retried as an annulment.
            // There is no delay between attempts.
            paymentQRRequest(retryTime - 1, enviroment, request, iAccessTokenBearer, accessToken, partnerId, success, failure, url)
        } else {
            withContext(Dispatchers.Main) {
                failure(listOf(ServiceError("1", "Ha ocurrido un error con la conexión: ${e.message}")))
            }
        }
    }
}

/** Annuls a QR payment (postCancelQR), as paymentQR sends a payment. */
fun TuyaRepository.cancelQR(
    enviroment: Environment, request: PaymentQrRequest,
    iAccessTokenBearer: String, accessToken: String, partnerId: String,
    success: (PaymentQrResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // The call runs on IO; paymentQRRequest moves to Main itself for the callbacks.
    scope.launch(Dispatchers.IO) {
        // With retryTime 0, the annulment is attempted once and any connection failure is reported
        // immediately.
        paymentQRRequest(0, enviroment, request, iAccessTokenBearer, accessToken, partnerId, success, failure, postCancelQR(enviroment))
    }
}
