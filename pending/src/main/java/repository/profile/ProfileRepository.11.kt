package repository.profile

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
import unnamed.BaseRepository
import unnamed.Environment
import unnamed.GetSegmentRequest
import unnamed.ProfileContract
import unnamed.PuntosColombiaRequest
import unnamed.PuntosColombiaResponse
import unnamed.SegmentResponse
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {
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
            val client = HttpClient()
            val url = postPuntosColombia(enviroment)
            try {
                val json = json.encodeToString(puntosColombiaRequest)
                val httpresponse = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // Produces a value such as "Bearer abc" from the token "abc".
                    header("authorization", "Bearer ".plus(iAccessTokenBearer))
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(json)
                }
                // The body is read as text whatever the status code, so a non-JSON error body
                // surfaces as a decode failure.
                val dataLogin = httpresponse.bodyAsText()
                // Both callbacks for the decode outcome run on the Main dispatcher.
                withContext(Dispatchers.Main) {
                    try {
                        // The local json string declared above shadows the serializer property, so
                        // the qualified receiver is needed to reach the decoder.
                        success(this@ProfileRepository.json.decodeFromString<PuntosColombiaResponse>(dataLogin))
                    } catch (e: Exception) {
                        // Tracing is skipped when the exception has no message; failure is still
                        // reported.
                        e.message?.let { getTracer().print(enviroment, it) }
                        failure(getGenericError(e))
                    } finally {
                        // Closes the per-call client whether decoding succeeds or fails; errors
                        // before this block close it in the outer catch instead.
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { getTracer().print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }
    
    override fun getSaveDateLoginUrl(enviromentConfig: Environment): String = getApiProfile(enviromentConfig).plus("/savedatelogin")
    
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
                        e.message?.let { getTracer().print(enviroment, it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }
    
    override fun getSegmentUrl(enviromentConfig: Environment): String = getApiProfile(enviromentConfig).plus("/getbrandsegment")
    
    /**
     * The device token becomes the last path segment after "/gettopics/".
     */
    override fun getTopics(environmentConfig: Environment, deviceToken: String): String = getApiProfile(environmentConfig).plus("/gettopics/").plus(deviceToken)
    
    /**
     * City "Bogota", street "Calle1", partner "p" give the profile API base plus
     * "/validateaddresscoverage/Bogota/Calle1/p".
     */
    override fun getValidateAddressCoverageUrl(enviromentConfig: Environment, city: String, street: String, partner: String) = getApiProfile(enviromentConfig).plus("/validateaddresscoverage/")
        .plus(city).plus("/")
        .plus(street).plus("/")
        .plus(partner)
}
