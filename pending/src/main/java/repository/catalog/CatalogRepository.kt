package repository.catalog

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.tracer.TracerLogs
import unnamed.AddListRequest
import unnamed.AddListResponse
import unnamed.AddProductsRequest
import unnamed.AddProductsResponse
import unnamed.BaseRepository
import unnamed.CacheSDK
import unnamed.CatalogService
import unnamed.Environment
import unnamed.ServiceError
import unnamed.UpdateListRequest
import unnamed.UpdateListResponse

class CatalogRepository : BaseRepository(), CatalogService {

    override var cacheSDK: CacheSDK? = null
    override var tracer: TracerLogs = TracerLogs()

    /**
     * Always returns a one-element list with code "1". If the exception has no message, the
     * template inserts the text "null".
     */
    private fun getGenericError(e: Exception) = List(1) {
        ServiceError(
            code = "1",
            message = "Ha ocurrido un error con la conexión: ${e.message}"
        )
    }

    override fun addProductsUpdateWishList(
        enviroment: Environment,
        updateListRequest: UpdateListRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateListResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        scope.launch(IO) {
            // Each request builds its own client, so closing it affects no other call.
            httpClient {}.also { httpClient ->
                val url = postAddProductsUpdateWishListUrl(enviroment)
                try {
                    val call = httpClient.post(url) {
                        // The body is sent as a string encoded from the request object.
                        setBody(json.encodeToString(updateListRequest))
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        // Asks the server not to keep the connection alive after this request.
                        header("Connection", "close")
                        contentType(JSON)
                        accept(JSON)
                    }

                    // Reads the body while still on IO, so the Main block below does no network
                    // reading.
                    val responseBody = call.readBody()
                    withContext(Main) {
                        handleUpdateListResponse(enviroment, responseBody, httpClient, success, failure)
                    }
                } catch (e: Exception) {
                    // Logs only when the exception carries a message.
                    e.message?.let{ tracer.print(enviroment, it) }
                    // The client is closed here only on an exception; on the normal path it is
                    // handed to the handler instead.
                    httpClient.close()
                    // This failure call runs on the IO dispatcher, while responses reach the
                    // callbacks through a handler on Main.
                    failure(getGenericError(e))
                }
            }
        }
    }

    override fun addProductsWishList(
        enviroment: Environment,
        addProductsRequest: AddProductsRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (AddProductsResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        scope.launch(IO) {
            httpClient {}.also { httpClient ->
                val url = postAddProductsWishListUrl(enviroment)
                try {
                    val call = httpClient.post(url) {
                        setBody(json.encodeToString(addProductsRequest))
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        contentType(JSON)
                        accept(JSON)
                    }

                    val responseBody = call.readBody()
                    withContext(Main) {
                        // Unlike the other two handlers, this one also receives the call itself,
                        // not only the body.
                        handleAddProductsResponse(enviroment, responseBody, call, httpClient, success, failure)
                    }
                } catch (e: Exception) {
                    e.message?.let{ tracer.print(enviroment, it) }
                    httpClient.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    override fun addWishList(
        enviroment: Environment,
        addListRequest: AddListRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (AddListResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(IO) {
            httpClient {}.also { httpClient ->
                val url = postAddWishListUrl(enviroment)
                try {
                    val call = httpClient.post(url) {
                        setBody(json.encodeToString(addListRequest))
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        header("Connection", "close")
                        contentType(JSON)
                        accept(JSON)
                    }

                    val responseBody = call.readBody()
                    withContext(Main) {
                        handleAddListResponse(enviroment, responseBody, httpClient, success, failure)
                    }
                } catch (e: Exception) {
                    e.message?.let{ tracer.print(enviroment, it) }
                    httpClient.close()
                    failure(getGenericError(e))
                }
            }
        }
    }
}
