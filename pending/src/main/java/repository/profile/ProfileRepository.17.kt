package repository.profile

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
import unnamed.AddressCoverageRequest
import unnamed.AddressCoverageResponse
import unnamed.BaseRepository
import unnamed.Environment
import unnamed.HttpClientProvider
import unnamed.OtpRequest2
import unnamed.OtpResponse
import unnamed.ProfileContract
import unnamed.ServiceError

internal class ProfileRepository : BaseRepository(), ProfileContract {

    override fun validateAddressCoverage(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // The URL is built before the try, so an exception while building it is not turned into a
        // failure callback.
        scope.launch(Dispatchers.IO) {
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
                    // Only the bearer token gets the "Bearer " prefix, and the app token is sent
                    // as given.
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                }
                // The body is read on IO, so the handler on Main receives plain text.
                val st = network.bodyAsText()


                // On success, the result reaches the caller through the handler on Main, while the
                // catch below calls failure on the IO thread.
                withContext(Dispatchers.Main) {
                    handleAddressCoverageBody(st, this@ProfileRepository, client, success, failure)
                }

            } catch (e: Exception) {
                // Any exception thrown inside the handler also lands here, which closes the client
                // and replaces the outcome with the no-coverage error.
                client.close()
                // Any error is reported as missing coverage
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }
        }
    }

    override fun validateAddressCoverageNotFood(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Same flow as validateAddressCoverage, except that the body goes to the not-food handler.
        scope.launch(Dispatchers.IO) {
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
                    handleAddressCoverageNotFoodBody(st, this@ProfileRepository, client, success, failure)
                }

            } catch (e: Exception) {
                client.close()
                // Any error is reported as missing coverage
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }
        }
    }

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
                // Encoding sits inside the try, so a serialization error reaches failure as a
                // generic error.
                val body = json.encodeToString(request)
                val network = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer " + iAccessTokenBearer)
                    header("AuthorizationAPP", accessToken)
                    // partnerId travels as a header, not in the JSON body.
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val st = network.bodyAsText()

                withContext(Dispatchers.Main) {
                    handleOtpBody(this@ProfileRepository, environment, st, client, success, failure)
                }

            } catch (e: Exception) {
                // The message is traced only when present, and failure still fires without it.
                e.message?.let { tracer.print(environment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }
}
