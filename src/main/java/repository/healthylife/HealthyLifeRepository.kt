/*
 * Wraps remote endpoints for clients, family groups, relationships and food-group analysis behind
 * callback-style methods. Each request method builds its URL from the Environment through the URL
 * overrides near the end of the class, launches a coroutine in scope on Dispatchers.IO, sends the
 * request with bearer, AuthorizationAPP and partnerId headers, then decodes the body with
 * getJson() on Dispatchers.Main before calling success or failure. Every call creates its own
 * client and closes it once handling ends, so calls share only the tracer. Any caught exception
 * becomes the one-element list from getGenericError. The internal *Result helpers take an already
 * fetched body and client, split on the decoded errors list and close that client before calling
 * back.
 */
package repository.healthylife

import io.ktor.client.request.accept
import io.ktor.client.request.delete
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
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import repository.tracer.TracerLogs
import io.ktor.client.HttpClient
import unnamed.AnalysisQuery
import unnamed.AnalysisQueryResponse
import unnamed.BaseRepository
import unnamed.ClientExistResponse
import unnamed.ClientRequest
import unnamed.ClientResponse
import unnamed.ClientsResponse
import unnamed.CoroutineResultHelper
import unnamed.Environment
import unnamed.FamilyGroupByClientResponse
import unnamed.FamilyGroupDetail
import unnamed.FamilyGroupRequest
import unnamed.FamilyGroupResponse
import unnamed.RelationShipsResponse
import unnamed.RepositoryUrls
import unnamed.SaveClientRequest
import unnamed.SaveClientResponse
import unnamed.RelationShips
import unnamed.SaveClient
import unnamed.FamilyGroupby as SaveFamilyGroup
import unnamed.FamilyGroupResponse as SaveFamilyGroupResponse
import unnamed.ServiceError
import unnamed.SuggestionFoodGroup
import unnamed.SuggestionFoodGroupResponse
import unnamed.healthyLifeBaseUrl

/**
 * Repository for healthy life, to manage queries with services.
 *
 * @see BaseRepository it class has base definitions.
 * @see RepositoryUrls the repository own the definitions of endpoints.
 */
class HealthyLifeRepository: BaseRepository(), RepositoryUrls {

    /**
     * Shared by every call in this instance and read each time a message is logged, so assigning a
     * new tracer also changes where coroutines still running send their messages.
     */
    var tracer: TracerLogs = TracerLogs()

    /**
     * It is the base error structure.
     */
    private fun getGenericError(e: Exception): List<ServiceError> = List(1) {
        // List(1) builds exactly one element, and its code is always "1", so callers cannot tell a
        // network error from a decode error by code. Only the message differs. It is Spanish text
        // reporting a connection error, followed by e.message. When the exception has no message,
        // the template inserts the text "null".
        ServiceError(
            code = "1",
            message = "Ha ocurrido un error con la conexión: ${e.message}",
        )
    }

    /**
     * Service get functions.
     */
    fun getSuggestionFoodGroup(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        idRange: String,
        idFoodGroup: String,
        partnerId: String,
        success: (SuggestionFoodGroupResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // Every call returns at once, and its result only arrives through success or failure.
        // Calls run independently on Dispatchers.IO, so callbacks from several calls may arrive in
        // any order.
        scope.launch(Dispatchers.IO) {
            // A new client is made for each call and used for get, post and delete below. It must
            // be closed on every path, which is why each branch that follows ends in close().
            val client = CoroutineResultHelper(Unit).coroutineContext

            // The URL is built before the try, so an exception from the URL builder escapes the
            // coroutine without reaching failure and without closing the client.
            var url: String = getSuggestionFoodGroupUrl(enviroment, idRange, idFoodGroup)
            // Carries the decoded value out of the Main block, so success can be called after the
            // block has ended and the client has been closed.
            var decoded: SuggestionFoodGroupResponse? = null
            try {
                // bodyAsText reads the whole response body as a string. The shown code checks no
                // HTTP status, so an error status whose body is still text passes on to decoding.
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    // The bearer token gets a "Bearer " prefix, for example "abc" becomes "Bearer
                    // abc", while AuthorizationAPP and partnerId are sent exactly as passed in.
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        // Decoding happens on Dispatchers.Main, so both success and a decode failure
                        // are delivered on the main dispatcher.
                        decoded = getJson().decodeFromString<SuggestionFoodGroupResponse>(data)
                    } catch (e: Exception) {
                        // A message is traced only when the exception has one, but failure below
                        // is still called when it does not.
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        // Runs whether or not decoding threw, so the client is
                        // closed once the response has been handled.
                        client.close()
                    }
                }
            } catch (e: Exception) {
                // This branch catches errors raised before the switch to Dispatchers.Main, such as
                // building the request or network errors. Here failure is called from
                // Dispatchers.IO, not the main dispatcher, so callers must not assume the main
                // thread for failure.
                e.message?.let { tracer.print(enviroment, message = it) }
                // Errors thrown before the switch to Dispatchers.Main never reach the inner
                // finally, so the client is closed here instead.
                client.close()
                failure(getGenericError(e))
            }
            // If decoding threw, decoded is still null and nothing more happens, so a decode error
            // gives exactly one failure call. This call sits outside both try blocks, so an
            // exception thrown by success is not turned into a failure call. In the other request
            // methods, success runs inside the try.
            decoded?.let { withContext(Dispatchers.Main) { success(it) } }
        }
    }

    /**
     * Fetches the relationships list. The same pattern as the other GET methods applies: URL built
     * first, headers attached, body decoded on Dispatchers.Main, client closed in finally or in
     * the outer catch.
     */
    fun getRelationShips(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (RelationShipsResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // partnerId is used twice: here, to build the URL, and again in the partnerId header.
            var url: String = getRelationShipsUrl(enviroment, partnerId)
            try {
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        // Success runs inside the try, so an exception thrown by the success
                        // callback itself is caught and reported through failure on the main
                        // dispatcher.
                        success(getJson().decodeFromString<RelationShipsResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Fetches one family group by its id. The result is decoded straight into FamilyGroupDetail,
     * with no wrapping response type.
     */
    fun getFamilyGroupby(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        idGroup: String,
        partnerId: String,
        success: (FamilyGroupDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // For example, idGroup "7" gives the base URL followed by
            // /familygroup/getfamilygroup/7. partnerId is not part of this path, only of the
            // header.
            var url: String = getFamilyGroupUrl(
                environmentConfig = enviroment,
                id = idGroup,
            )

            try {
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<FamilyGroupDetail>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Despite its get prefix, this sends a POST with the AnalysisQuery as a JSON body and decodes
     * AnalysisQueryResponse.
     */
    fun getAnalysisQuery(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        request: AnalysisQuery,
        partnerId: String,
        success: (AnalysisQueryResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            val url: String = postAnalysisQueryUrl(environmentConfig = enviroment)
            try {
                // Encoding happens inside the try, so a serialization error is reported through
                // failure from Dispatchers.IO before any request is sent.
                val requestContent = getJson().encodeToString(request)
                val data = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                    // The body is set as an already encoded string, so contentType above is what
                    // tells the server it is JSON.
                    setBody(requestContent)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<AnalysisQueryResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }

    /**
     * Looks up the family group of one client by document type and number. Both values are plain
     * strings placed in the path.
     */
    fun getFamilyGroupByClient(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        documentType: String,
        documentNumber: String,
        partnerId: String,
        success: (FamilyGroupByClientResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // For example, documentType "CC" and documentNumber "123" give the base URL followed
            // by /familygroup/getfamilygroupbyclientid/CC/123.
            var url: String = getFamilyGroupByClientidUrl(
                enviroment,
                documentType,
                documentNumber,
            )
            try {
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()
                // Writes the raw response body to standard output before it is decoded. No other
                // request method does this.
                println(data)
                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<FamilyGroupByClientResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Fetches one client, taking the path values from clientRequest rather than from separate
     * parameters.
     */
    fun getClientById(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        clientRequest: ClientRequest,
        partnerId: String,
        success: (ClientResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // documentType is passed to an Int parameter, so documentType 1 with documentNumber
            // "123" gives the base URL followed by /clients/getclient/1/123.
            val url: String = getClientByIdUrl(
                enviroment,
                clientRequest.documentType,
                clientRequest.documentNumber,
            )
            try {
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<ClientResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Fetches every client. The URL needs only the environment, so the request differs from the
     * others only in its path.
     */
    fun getClients(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (ClientsResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            var url: String = getClientsUrl(enviroment)

            try {
                val data = client.get(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<ClientsResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Service post functions.
     */
    fun saveFamilyGroup(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        familyGroup : FamilyGroupRequest,
        partnerId: String,
        success: (FamilyGroupResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // Creates a family group by POSTing the request as JSON, and decodes the reply as
        // FamilyGroupResponse.
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            var url: String = postSaveFamilyGroupUrl(environmentConfig = enviroment)
            try {
                // Encoding happens before the post inside the try, so an encoding failure reaches
                // failure without a request being made.
                val requestContent = getJson().encodeToString(familyGroup)
                val data = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                    setBody(requestContent)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<FamilyGroupResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }

    /**
     * Checks whether a client exists. Unlike getClientById, it sends the whole ClientRequest as a
     * JSON body instead of placing its fields in the path.
     */
    fun clientExist(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        clientRequest: ClientRequest,
        partnerId: String,
        success: (ClientExistResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            var url: String = postClientExistUrl(enviroment)
            try {
                // The same ClientRequest type used for path values elsewhere is serialized in full
                // here, so every serializable field of it goes into the body.
                val requestContent = getJson().encodeToString(clientRequest)
                val data = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                    setBody(requestContent)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<ClientExistResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }



    /**
     * Creates a client by POSTing SaveClientRequest as JSON to the plain /clients path.
     */
    fun saveClient(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        clientRequest: SaveClientRequest,
        partnerId: String,
        success: (SaveClientResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // This is the same /clients prefix that deleteClientsUrl extends. Only the HTTP method
            // and the extra path segments tell the two endpoints apart.
            var url: String = postSaveClientsUrl(environmentConfig = enviroment)
            try {
                val requestContent = getJson().encodeToString(clientRequest)
                val data = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                    setBody(requestContent)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        success(getJson().decodeFromString<SaveClientResponse>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }

    /**
     * Service delete functions
     */
     fun deleteClients(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        clientRequest:ClientRequest,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // Deletes one client identified by the document fields of clientRequest. The reply is read
        // as a single Boolean.
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // For example, documentType 2 with documentNumber "99" gives the base URL followed by
            // /clients/2/99.
            var url: String = deleteClientsUrl(
                enviroment,
                clientRequest.documentType,
                clientRequest.documentNumber,
            )
            try {
                val data = client.delete(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        // The body must be the JSON literal true or false. An empty body or an
                        // object fails to decode and goes to failure instead, so success(false)
                        // means the server answered false.
                        success(getJson().decodeFromString<Boolean>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }

    /**
     * Deletes one family group by its id. Like deleteClients, it expects a Boolean body.
     */
    fun deleteFamilyGroup(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        familyId: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = CoroutineResultHelper(Unit).coroutineContext

            // For example, familyId "5" gives the base URL followed by /familygroup/5, the same
            // path prefix that saveFamilyGroup posts to.
            var url: String = deleteFamilyGroupUrl(environmentConfig = enviroment, id = familyId)

            try {
                val data = client.delete(url) {
                    accept(ContentType.Application.Json)
                    header(key = "authorization", value = "Bearer $iAccessTokenBearer")
                    header(key = "AuthorizationAPP", value = accessToken)
                    header(key = "partnerId", value = partnerId)
                }.bodyAsText()

                // Execution of the response in main thread.
                withContext(Dispatchers.Main) {
                    try {
                        // As in the other methods, an exception thrown by success is caught here
                        // and also reported through failure.
                        success(getJson().decodeFromString<Boolean>(data))
                    } catch (e: Exception) {
                        e.message?.let { tracer.print(enviroment, message = it) }
                        failure(getGenericError(e))
                    } finally {
                        client.close()
                    }
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, message = it) }
                client.close()
                failure(
                    getGenericError(e),
                )
            }
        }
    }

    /**
     * Values are concatenated without encoding, so a documentnumber containing "/" or spaces
     * changes the path as sent.
     */
    override fun deleteClientsUrl(environmentConfig: Environment, documenttype: Int, documentnumber: String): String {
        // String plus Int uses the Int's decimal text, so documenttype 3 becomes the segment "3".
        return healthyLifeBaseUrl(environmentConfig) + "/clients/" + documenttype + "/" + documentnumber
    }

    override fun deleteFamilyGroupUrl(environmentConfig: Environment, id: String): String {
        // The id is inserted unchanged, so an empty id produces a path ending in /familygroup/.
        return "${healthyLifeBaseUrl(environmentConfig)}/familygroup/$id"
    }

    override fun getClientByIdUrl(environmentConfig: Environment, documenttype: Int, documentnumber: String): String {
        // This and deleteClientsUrl take the same two arguments and differ only by the /getclient
        // segment.
        return healthyLifeBaseUrl(environmentConfig) + "/clients/getclient/" + documenttype + "/" + documentnumber
    }

    override fun getClientsUrl(environmentConfig: Environment): String {
        return "${healthyLifeBaseUrl(environmentConfig)}/clients/getclients"
    }

    override fun getFamilyGroupByClientidUrl(
        environmentConfig: Environment,
        documenttype: String,
        documentnumber: String,
    ): String {
        // Here the document type is a String, unlike the Int taken by getClientByIdUrl and
        // deleteClientsUrl, so callers pass it as text.
        return "${healthyLifeBaseUrl(environmentConfig)}/familygroup/getfamilygroupbyclientid/$documenttype/$documentnumber"
    }

    override fun getFamilyGroupUrl(environmentConfig: Environment, id: String): String {
        // For example, id "abc" gives the base URL followed by /familygroup/getfamilygroup/abc.
        return healthyLifeBaseUrl(environmentConfig) + "/familygroup/getfamilygroup/" + id
    }

    override fun getSuggestionFoodGroupUrl(environmentConfig: Environment, idrange: String, idFoodGroup: String): String {
        // Both path values come straight from getSuggestionFoodGroup's idRange and idFoodGroup, in
        // that order.
        return "${healthyLifeBaseUrl(environmentConfig)}/analysis/getsuggestionfoodgroup/$idrange/$idFoodGroup"
    }

    override fun postAnalysisQueryUrl(environmentConfig: Environment): String {
        return "${healthyLifeBaseUrl(environmentConfig)}/analysis/analysisquery"
    }

    override fun postClientExistUrl(environmentConfig: Environment): String {
        return "${healthyLifeBaseUrl(environmentConfig)}/clients/clientexist"
    }

    override fun postSaveClientsUrl(environmentConfig: Environment): String {
        // With no suffix, this is the shortest of the client paths built from the same base.
        return "${healthyLifeBaseUrl(environmentConfig)}/clients"
    }

    override fun postSaveFamilyGroupUrl(environmentConfig: Environment): String {
        return "${healthyLifeBaseUrl(environmentConfig)}/familygroup"
    }

    /**
     * Turns an already fetched body into a callback: it traces the body, decodes it, closes the
     * given client and then picks success or failure.
     */
    internal fun getRelationShipsResult(
        enviroment:Environment,
        jsonResponse:String,
        api:HttpClient,
        success: ((RelationShips) -> Unit),
        failure:((List<ServiceError>) -> Unit)
    ){
        // The whole body is traced, unlike the request methods, which trace only exception
        // messages.
        tracer.print(enviroment, jsonResponse)
        // Decodes with the json property rather than getJson(). A decoding exception leaves this
        // method before close() is reached, so in that case the caller must close api.
        val response: RelationShipsResponse =
            json.decodeFromString<RelationShipsResponse>(jsonResponse)
        // Only the errors list decides the branch here. No null check is made on result, unlike
        // the other three helpers. api is closed before either callback runs.
        if (response.errors.isEmpty()) {
            api.close()
            success(response.result)
        } else {
            api.close()
            failure(response.errors)
        }

    }

    /**
     * Works like getRelationShipsResult, but also needs a non-null result before calling success.
     */
    internal fun getSuggestionFoodGroupResult(
        enviroment:Environment,
        jsonResponse:String,
        api:HttpClient,
        success: ((SuggestionFoodGroup) -> Unit),
        failure:((List<ServiceError>) -> Unit)
    ){
        tracer.print(enviroment, jsonResponse)
        val response: SuggestionFoodGroupResponse =
            json.decodeFromString<SuggestionFoodGroupResponse>(jsonResponse)
        val result = response.result
        // Example: errors empty but result null skips success and calls failure with the empty
        // errors list, so failure can receive a list with no entries.
        if (response.errors.isEmpty() && result != null) {
            api.close()
            success(result)
        } else {
            api.close()
            failure(response.errors)
        }

    }

    /**
     * Same flow for a saved client: trace, decode, close api, then success only when there are no
     * errors and result is present.
     */
    internal fun saveClientResult(
        enviroment:Environment,
        jsonResponse:String,
        api:HttpClient,
        success: ((SaveClient) -> Unit),
        failure:((List<ServiceError>) -> Unit)
    ){
        tracer.print(enviroment, jsonResponse)
        val response: SaveClientResponse =
            json.decodeFromString<SaveClientResponse>(jsonResponse)
        val result = response.result
        // Example: a body with one error and a non-null result still goes to failure, because any
        // error wins over a present result.
        if (response.errors.isEmpty() && result != null) {
            api.close()
            success(result)
        } else {
            api.close()
            failure(response.errors)
        }

    }

    /**
     * SaveFamilyGroup and SaveFamilyGroupResponse are the imported aliases of FamilyGroupby and
     * FamilyGroupResponse, so this decodes the same type that saveFamilyGroup returns.
     */
    internal fun saveFamilyGroupResult(
        enviroment:Environment,
        jsonResponse:String,
        api:HttpClient,
        success: ((SaveFamilyGroup) -> Unit),
        failure:((List<ServiceError>) -> Unit)
    ){
        tracer.print(enviroment, jsonResponse)
        val response: SaveFamilyGroupResponse =
            json.decodeFromString<SaveFamilyGroupResponse>(jsonResponse)
        val result = response.result
        // The same rule as the other helpers applies: success needs an empty errors list and a
        // non-null result, and api is closed before either callback.
        if (response.errors.isEmpty() && result != null) {
            api.close()
            success(result)
        } else {
            api.close()
            failure(response.errors)
        }

    }
}
