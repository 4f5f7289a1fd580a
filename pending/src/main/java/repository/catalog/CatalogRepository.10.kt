package repository.catalog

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
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.Coroutines
import unnamed.Environment
import unnamed.RatingSummary
import unnamed.ServiceError
import unnamed.SizeGuideResponse
import unnamed.SmartWishListRequest
import unnamed.WishListProducts

/*
 * Catalog calls that fetch ratings and reviews, size guides and smart wish list
 * products over HTTP, each run in the repository scope.
 */
class CatalogRepository : BaseRepository(), CatalogService {
    /**
     * Fetches rating summaries for productsIds in one call; the reply must decode as a JSON array
     * of RatingSummary. success always runs on the main dispatcher. failure runs there for decode
     * errors but on the IO dispatcher for request errors.
     */
    fun getRatingsAndReviewsGraphql(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        productsIds: String,
        success: (List<RatingSummary>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = Coroutines.resolve(this).httpClient
            val url = getRatingAndReviewGraphql(enviroment, productsIds)

            try {
                val response = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    // Only this token gets the Bearer prefix; AuthorizationAPP is sent exactly as
                    // given.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                }

                // The body is read on the IO dispatcher, so only decoding and the callbacks run on
                // the main dispatcher.
                val text = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // Parse the reply on the main dispatcher and hand it to the caller
                    try {
                        val ratings = json.decodeFromString<List<RatingSummary>>(text)
                        // The client is closed on every path before a callback runs, so callers
                        // never get a reply while it is still open.
                        httpClient.close()
                        success.invoke(ratings)
                    } catch (e: Exception) {
                        // Decode errors are sent to the tracer when they carry a message; ones
                        // without a message are dropped silently.
                        e.message?.let { getTracer().print(enviroment, it) }
                        httpClient.close()
                        failure.invoke(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                // Request and read errors land here and are only printed, not traced, and failure
                // is invoked from the IO dispatcher.
                println(e.toString())
                httpClient.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    /**
     * Same flow as the ratings call, but it decodes a single SizeGuideResponse for the given
     * productName, brand and categories.
     */
    fun getSizeGuideUrl(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        productName: String,
        brand: String,
        categories: String,
        success: (SizeGuideResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = Coroutines.resolve(this).httpClient
            val url = getSizeGuide(enviroment, productName, brand, categories)

            try {
                val response = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                }

                val text = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // Parse the reply on the main dispatcher and hand it to the caller
                    try {
                        val sizeGuide = json.decodeFromString<SizeGuideResponse>(text)
                        httpClient.close()
                        success.invoke(sizeGuide)
                    } catch (e: Exception) {
                        e.message?.let { getTracer().print(enviroment, it) }
                        httpClient.close()
                        failure.invoke(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                println(e.toString())
                httpClient.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    /**
     * Posts the shopper's document and shop data and decodes a WishListProducts reply. Unlike the
     * other two calls, request errors here also go to the tracer.
     */
    fun getSmartWishListProducts(
        enviroment: Environment,
        document: String,
        documentType: String,
        idDependency: String,
        codeShop: String,
        iAccessTokenBearer: String,
        accessToken: String,
        vtexSegment: String,
        partnerId: String,
        success: (WishListProducts) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = Coroutines.resolve(this).httpClient
            val url = getSmartWishListProductsUrl(enviroment)

            try {
                val smartWishListRequest =
                    SmartWishListRequest(document, documentType, idDependency, codeShop)
                // The body is encoded with the shared json instance, and the contentType header
                // below marks it as JSON for the server.
                val smartWishListRequestAsString =
                    json.encodeToString(smartWishListRequest)

                val response = httpClient.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)

                    setBody(smartWishListRequestAsString)
                }

                val text = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // Parse the reply on the main dispatcher and hand it to the caller
                    try {
                        val products = json.decodeFromString<WishListProducts>(text)
                        httpClient.close()
                        success.invoke(products)
                    } catch (e: Exception) {
                        e.message?.let { getTracer().print(enviroment, it) }
                        httpClient.close()
                        failure.invoke(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                e.message?.let { getTracer().print(enviroment, it) }
                httpClient.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

}
