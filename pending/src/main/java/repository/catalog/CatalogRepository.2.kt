package repository.catalog

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.DeleteProductFavoriteListResponse
import unnamed.DeleteProductRequest
import unnamed.DeleteProductWishListResponse
import unnamed.DeleteWishListResponse
import unnamed.Environment
import unnamed.ServiceError

class CatalogRepository : CatalogService, BaseRepository() {

    /* REMOVE PRODUCT FROM FAVORITE LIST */

    fun deleteProductFavoriteList(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        shopperId: String,
        id: Int,
        success: (DeleteProductFavoriteListResponse) -> Unit,
        failure: ((List<ServiceError>) -> Unit)
    ) {
        // Only the response handling switches to Main; the request and the body read stay on IO.
        scope.launch(Dispatchers.IO) {
            // A new client is made for each call. This method closes it only in the catch block;
            // on success it is passed to the handler along with the response.
            val client = HttpClient()

            val url = removeProductFavoriteList(enviroment, shopperId, id)
            try {
                val response = client.delete(url) {
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    // Asks the server to close the connection after this response instead of
                    // keeping it alive.
                    header(HttpHeaders.Connection, "close")
                }

                val json = response.bodyAsText()

                // The handler, and through it the callbacks, run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    handleFavoriteListResponse(
                        enviroment,
                        json,
                        client,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                // An exception with no message is not traced, but failure is still reported.
                exception.message?.let {
                    getTracer().print(enviroment, it)
                }
                // Closing before reporting releases the client even if the failure callback
                // throws.
                client.close()
                failure(getGenericError(exception))
            }
        }
    }

    /* DELETE PRODUCT */

    fun deleteProductWishList(
        enviroment: Environment,
        deleteProductRequest: DeleteProductRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (DeleteProductWishListResponse) -> Unit,
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()

            val url = deleteProductsWishListUrl(enviroment)
            try {
                // Encoding happens inside the try, so a serialization error is caught and reported
                // as a generic error.
                val body: String = json.encodeToString(deleteProductRequest)
                val response = client.post(url) {
                    contentType(ContentType.Application.ProtoBuf)
                    accept(ContentType.Application.ProtoBuf)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                // This local shadows the serializer named json used above; from here on json is
                // the response text.
                val json = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    handleWishListResponse(
                        enviroment,
                        json,
                        client,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                exception.message?.let {
                    getTracer().print(enviroment, it)
                }
                client.close()
                failure(getGenericError(exception))
            }
        }
    }

    /* DELETE WISH LIST */

    fun deleteWishList(
        enviroment: Environment,
        id: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (DeleteWishListResponse) -> Unit,
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = deleteWishListUrl(enviroment, id)
            try {
                val response = client.delete(url) {
                    contentType(ContentType.Application.ProtoBuf)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // As in the favorite-list delete, asks for the connection to be closed after
                    // the response.
                    header(HttpHeaders.Connection, "close")
                }
                val json = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    handleDeleteWishListResponse(
                        enviroment,
                        json,
                        client,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                exception.message?.let {
                    getTracer().print(enviroment, it)
                }
                client.close()
                failure(getGenericError(exception))
            }
        }
    }

}
