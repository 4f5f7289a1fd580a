package repository.catalog

import repository.smileid.encodeBase64ToString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.MediaTypes
import unnamed.MenuItem
import unnamed.Product
import unnamed.ProductDetail
import unnamed.RequestBuilder
import unnamed.HttpCall
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import unnamed.setUrl
import unnamed.setContentType
import io.ktor.client.request.accept
import unnamed.addHeader
import io.ktor.client.request.setBody
import io.ktor.client.statement.readText
import kotlinx.serialization.encodeToString
import unnamed.ServiceError
import unnamed.Environment
import unnamed.BaseRepository
import unnamed.CatalogService

/**
 * Each call starts its own coroutine on the IO dispatcher with a fresh HttpClient and reports only
 * through the given callbacks.
 */
internal class CatalogRepository : BaseRepository(), CatalogService {

    override fun getMenu(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<MenuItem>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch (Dispatchers.IO) {
            val client = HttpClient()
            // The URL is built before the try, so an exception from getMenuUrl never reaches
            // failure.
            val urlBuilder = getMenuUrl(enviroment)
            try {
                val request =
                    RequestBuilder().apply {
                        setUrl(urlBuilder)
                        setContentType(MediaTypes.Application.Json)
                        // The caller passes the bare token and "Bearer " is added here.
                        // AuthorizationAPP is sent unchanged.
                        this.addHeader("authorization", "Bearer $iAccessTokenBearer")
                        this.addHeader("AuthorizationAPP", accessToken)
                        this.addHeader("vtex-segment", vtexSegment)
                        this.addHeader("partnerId", partnerId)
                        method = HttpMethod.Get
                    }
                val call = HttpCall(request, client)


                val responseText = call.execute().readText()
                // The response is read on the IO dispatcher, then sendMenu runs on Main with the
                // client still open.
                withContext(Dispatchers.Main) {
                    sendMenu(enviroment, responseText, client, success, failure)
                }
            } catch(e: Exception) {
                println(e.toString())
                // Unlike the success path, failure is called here from the IO dispatcher, after
                // the error is printed.
                failure(getGenericError(e))
                client.close()
            }
        }
    }

    /**
     * templateType and identifier are optional and go only into the URL. profileData is also sent
     * as a header.
     */
    fun getProductDetail(
        enviroment: Environment,
        itemId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (ProductDetail, Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        templateType: String? = null,
        identifier: String? = null,
        profileData: String
    ) {
        scope.launch (Dispatchers.IO) {
            val client = HttpClient()
            val urlBuilder =
                getProductDetailUrl(
                    enviroment = enviroment,
                    itemId = itemId,
                    templateType = templateType,
                    identifier = identifier
                )
            try {
                val request =
                    RequestBuilder().apply {
                        setUrl(urlBuilder)
                        setContentType(MediaTypes.Application.Json)
                        this.addHeader("authorization", "Bearer $iAccessTokenBearer")
                        this.addHeader("AuthorizationAPP", accessToken)
                        this.addHeader("vtex-segment", vtexSegment)
                        this.addHeader("partnerId", partnerId)
                        // Base64 turns arbitrary profile text into ASCII, so it fits in a header
                        // value.
                        this.addHeader("profileData", encodeBase64ToString(profileData))
                        method = HttpMethod.Get
                    }
                val call = HttpCall(request, client)

                val responseText = call.execute().readText()
                withContext(Dispatchers.Main) {
                    sendProductDetail(enviroment, responseText, client, success, failure)
                }
            } catch(e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getProductsDetail(
        enviroment: Environment,
        products: List<String>,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<Product>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch (Dispatchers.IO) {
            val client = HttpClient()
            val urlBuilder = getProductsDetailUrl(enviroment)
            try {
                val json = getJson()

                // The ids become a JSON array, e.g. ["12","34"]. An empty list is still posted, as
                // [].
                val body = json.encodeToString(products)

                val request =
                    RequestBuilder().apply {
                        setUrl(urlBuilder)
                        // Only this request sets Accept, and it is the only one that sends a body.
                        accept(MediaTypes.Application.Json)
                        setContentType(MediaTypes.Application.Json)
                        this.addHeader("authorization", "Bearer $iAccessTokenBearer")
                        this.addHeader("AuthorizationAPP", accessToken)
                        this.addHeader("vtex-segment", vtexSegment)
                        this.addHeader("partnerId", partnerId)
                        this.setBody(body)
                        method = HttpMethod.Post
                    }
                val call = HttpCall(request, client)

                val responseText = call.execute().readText()
                withContext(Dispatchers.Main) {
                    sendProducts(responseText, client, success, failure)
                }
            } catch(e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

}
