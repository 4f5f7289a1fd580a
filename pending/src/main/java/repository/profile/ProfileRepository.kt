package repository.profile

import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

import repository.tracer.TracerLogs
import unnamed.AssociateBody
import unnamed.AssociationResult
import unnamed.BaseRepository
import unnamed.CacheSDK
import unnamed.CoroutineResultHelper
import unnamed.Environment
import unnamed.OrderFormResult
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository(): BaseRepository(), ProfileContract {

    private var cacheSDK: CacheSDK? = null
    private var tracer: TracerLogs = TracerLogs()


    private fun createOrderFormId(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((OrderFormResult) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        println("Entró a crear order formId")
        // Each call returns at once. The request runs on an IO coroutine, and the outcome arrives
        // only through the success or failure callbacks.
        scope.launch(Dispatchers.IO) {
            // Each request gets its own client. Only the catch path closes it here; on success it
            // is passed on to the result handler.
            val tl = CoroutineResultHelper.fromResult(Unit).client
            val url = postCreateOrderFormIdUrl(enviroment)
            try {
                val response = tl.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // The request has no payload and depends only on the URL and headers.
                    setBody("")
                }
                val result = response.bodyAsText()
                // Parsing and the callbacks run on Main. On an exception, though, failure is
                // invoked from the IO coroutine.
                withContext(Dispatchers.Main) {
                    createOrderFormIdResult(
                        enviroment,
                        result,
                        tl,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }
    }

    fun getGenericError(exception: Exception): List<ServiceError> {
        // Always returns a single error with code "1". A null exception message shows up as "null"
        // in the text.
        return List(1) { ServiceError("1", "Ha ocurrido un error con la conexión: ${exception.message}") }
    }

    private fun statusFilter(status: String): Boolean {
        // Exact, case-sensitive match against two status strings. Anything else, including an
        // empty string, returns false.
        return status == "Preparando pedido" || status == "Listo para recoger"
    }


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
            val url = putAssociateChannelID(enviroment, orderFormId)
            try {
                val response = tl.put(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody("")
                }
                val result = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    asociateChannelIDResult(
                        enviroment,
                        result,
                        tl,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }

    }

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
                // Encoding happens inside the try, so a serialization exception also reaches
                // failure.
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
                    // Unlike the other handlers, this one also receives the three credentials. Its
                    // failure and success arguments come in that order.
                    associateOrderFormIdResult(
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
                tl.close()
                failure.invoke(getGenericError(exception))
            }
        }


    }

}
