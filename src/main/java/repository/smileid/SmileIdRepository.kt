/*
 * Each public call packs its request into a send lambda and its answer reader into a handle
 * lambda, then gives both to request. request runs send on Dispatchers.IO and handle on
 * Dispatchers.Main. request closes the client only when something throws; on success the client is
 * passed to the handle* reader still open, together with the raw text. Every call sends the same
 * bearer and AuthorizationAPP headers, and deleteCard also sends userId as a header.
 */
package repository.smileid

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import repository.tracer.TracerLogs
import unnamed.BaseRepository
import unnamed.BinData
import unnamed.CardItem
import unnamed.Environment
import unnamed.FormBuilder
import unnamed.RegisterUserData
import unnamed.RegisterUserIosRequest
import unnamed.RegisterUserRequest
import unnamed.RegisterUserResult
import unnamed.ServiceError
import unnamed.UserData

/**
 * Client of the identity and card-enrolment service: register the user with a document photo,
 * accept its terms, list, update and delete the cards, register and remove a card's BIN. Each call
 * runs on the repository's scope with its own HttpClient and answers through its handler on the
 * main thread; a connection failure reaches failure with one error.
 */
class SmileIdRepository : BaseRepository() {

    /**
     * This is a mutable property, so another TracerLogs can be assigned; request prints exception
     * messages through it.
     */
    var tracer: TracerLogs = TracerLogs()

    /**
     * Every endpoint in this class appends its path to this /smileid prefix.
     */
    fun getApiSmileId(enviroment: Environment): String = enviroment.baseUrl + "/smileid"

    /** Sends one request and hands its text to [handle]; a connection failure reaches [failure]. */
    private fun request(
        enviroment: Environment,
        failure: (List<ServiceError>) -> Unit,
        send: suspend (HttpClient) -> String,
        handle: (String, HttpClient) -> Unit
    ) {
        // Network work runs on IO, and only handle and failure are moved to Main.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            try {
                // Any exception while sending or reading the body, whatever its kind, falls into
                // the catch below.
                val response = send(client)
                // An exception thrown inside handle also propagates out of withContext into the
                // catch. The catch then closes the client and calls failure, even if handle had
                // already started reporting.
                withContext(Dispatchers.Main) { handle(response, client) }
            } catch (e: Exception) {
                // Only a non-null message is traced. An exception without a message still reaches
                // failure, with the text null placed in the message string.
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                withContext(Dispatchers.Main) {
                    failure(listOf(ServiceError("1", "Ha ocurrido un error con la conexión: ${e.message}")))
                }
            }
        }
    }

    /**
     * This helper is shared by the four JSON POST calls: acceptTerms, updateCard, binRegister and
     * binRemove. The first token gets a Bearer prefix, while the second is sent unchanged.
     */
    private suspend fun post(client: HttpClient, url: String, iAccessToken: String, accessToken: String, body: String) =
        client.post(url) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
            setBody(body)
        }.bodyAsText()

    /**
     * The request is sent as multipart form data filled by
     * SmileIdRepositoryRegisterUserApiResponse through a FormBuilder wrapper. No JSON content type
     * is set here because submitFormWithBinaryData supplies the multipart type.
     */
    fun registerUser(
        enviroment: Environment, request: RegisterUserRequest, iAccessToken: String, accessToken: String,
        success: (RegisterUserData) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.submitFormWithBinaryData(
            getApiSmileId(enviroment) + "/registeruser",
            formData { SmileIdRepositoryRegisterUserApiResponse(request)(FormBuilder(this)) }
        ) {
            // The two auth headers are added by hand because form calls do not go through post.
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleRegisterUser(this, enviroment, response, client, success, failure) })

    /**
     * This has the same shape as registerUser, but uses the iOS request, its own form builder and
     * its own reader.
     */
    fun registerUserIos(
        enviroment: Environment, request: RegisterUserIosRequest, iAccessToken: String, accessToken: String,
        success: (RegisterUserResult) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.submitFormWithBinaryData(
            getApiSmileId(enviroment) + "/registeruserios",
            formData { SmileIdRepositoryRegisterUserIosApiResponse(request)(FormBuilder(this)) }
        ) {
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleRegisterUserIosResponse(enviroment, response, client, success, failure) })

    /**
     * A GET with the user id in the path and no body.
     */
    fun getUser(
        enviroment: Environment, userId: String, iAccessToken: String, accessToken: String,
        success: (UserData) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.get(getApiSmileId(enviroment) + "/getuser/$userId") {
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleGetUser(this, enviroment, response, client, success, failure) })

    /**
     * A DELETE by user id in the path; what the Boolean passed to success means is decided by
     * handleDeleteUser.
     */
    fun deleteUser(
        enviroment: Environment, userId: String, iAccessToken: String, accessToken: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.delete(getApiSmileId(enviroment) + "/deleteuser/$userId") {
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleDeleteUser(this, enviroment, response, client, success, failure) })

    /**
     * The body is a one-field JSON object holding userId, built with buildJsonObject instead of
     * from a data class.
     */
    fun acceptTerms(
        enviroment: Environment, userId: String, iAccessToken: String, accessToken: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        post(client, getApiSmileId(enviroment) + "/acceptterms", iAccessToken, accessToken, buildJsonObject { put("userId", userId) }.toString())
    }, { response, client -> handleAcceptTerms(this, enviroment, response, client, success, failure) })

    /**
     * The user's cards are listed with the id in the path, not in a header as deleteCard does.
     */
    fun getListCard(
        enviroment: Environment, userId: String, iAccessToken: String, accessToken: String,
        success: (List<CardItem>) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.get(getApiSmileId(enviroment) + "/cards/$userId") {
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleGetListCard(this, enviroment, response, client, success, failure) })

    /**
     * The card is encoded with the json instance and posted to a path that carries userId.
     */
    fun updateCard(
        enviroment: Environment, userId: String, card: CardItem, iAccessToken: String, accessToken: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        post(client, getApiSmileId(enviroment) + "/updatecard/$userId", iAccessToken, accessToken,
            json.encodeToString(CardItem.serializer(), card))
    }, { response, client -> handleUpdateCardResponse(enviroment, response, client, success, failure) })

    /**
     * The path carries the card id, so the user id travels in a userId header instead.
     */
    fun deleteCard(
        enviroment: Environment, userId: String, cardId: String, iAccessToken: String, accessToken: String,
        success: (Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        client.delete(getApiSmileId(enviroment) + "/deletecard/$cardId") {
            header("userId", userId)
            header("authorization", "Bearer $iAccessToken")
            header("AuthorizationAPP", accessToken)
        }.bodyAsText()
    }, { response, client -> handleDeleteCard(this, enviroment, response, client, success, failure) })

    /**
     * The body holds userId and bin. binRemove sends the same shape to a different path, and both
     * answer with BinData.
     */
    fun binRegister(
        enviroment: Environment, userId: String, bin: String, iAccessToken: String, accessToken: String,
        success: (BinData) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        post(client, getApiSmileId(enviroment) + "/binregister", iAccessToken, accessToken, buildJsonObject { put("userId", userId); put("bin", bin) }.toString())
    }, { response, client -> handleBinRegister(this, enviroment, response, client, success, failure) })

    fun binRemove(
        enviroment: Environment, userId: String, bin: String, iAccessToken: String, accessToken: String,
        success: (BinData) -> Unit, failure: (List<ServiceError>) -> Unit
    ) = request(enviroment, failure, { client ->
        post(client, getApiSmileId(enviroment) + "/binremove", iAccessToken, accessToken, buildJsonObject { put("userId", userId); put("bin", bin) }.toString())
    }, { response, client -> handleBinRemove(this, enviroment, response, client, success, failure) })
}
