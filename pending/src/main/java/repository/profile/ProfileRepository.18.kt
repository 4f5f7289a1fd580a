package repository.profile

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseRepository
import unnamed.CoroutineResultHelper
import unnamed.Environment
import unnamed.OrderDetail
import unnamed.Product
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {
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
            // A fresh HttpClient per call, so no connection state is shared between requests.
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client
            val urlFmr = deleteUserAccount(environment, email)
            try {

                val strResponse = client.delete(urlFmr) {
                    contentType(ContentType.Application.Json)
                    // Only this header carries the "Bearer " prefix. AuthorizationAPP takes the
                    // token unchanged.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    // The handler receives the open client, so on this path it owns closing it;
                    // the catch below only closes it when the request or handler throws.
                    deleteUserAccountResult(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                // Any exception becomes one ServiceError with code "ERROR". A null message yields
                // the text "null".
                failure(List(1) { ServiceError("ERROR", e.message.toString()) })
            }
        }
    }


    fun getLastGroceriesOrder(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ): Job {
        scope.launch(Dispatchers.IO) {
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client
            val urlFmr = getLastGroceriesOrder(environment)
            try {

                val strResponse = client.post(urlFmr) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // Only this request sends a version header, fixed at "1".
                    header("version", "1")
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    lastGroceriesOrderResult(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                failure(getGenericError(e))
            }
        }
        // This is the scope's Job, not the one launch returns, so cancelling it cancels every call
        // started on this scope.
        return scope.job
    }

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
        scope.launch(Dispatchers.IO) {
            val result = CoroutineResultHelper(Result.success(true), HttpClient())
            val client = result.client

            val urlFmr = getGroceriesOrderProductDetail(environment, orderId)
            try {

                val strResponse = client.post(urlFmr) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // The segment value is sent as given, with no check for empty input.
                    header("vtex-segment", vtex)
                }.bodyAsText()

                // The response is handled on the main thread
                withContext(Dispatchers.Main) {
                    groceriesOrderProductDetailResult(environment, strResponse, client, success, failure)
                }

            }catch (e: Exception){
                client.close()
                failure(getGenericError(e))
            }
        }
        // Same as above: cancelling the returned Job cancels all calls on this scope.
        return scope.job
    }
}
