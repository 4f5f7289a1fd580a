package repository.catalog

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.smileid.encodeBase64ToString
import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.CategoryProducts
import unnamed.Environment
import unnamed.ProductSearchResult
import unnamed.ServiceError

private const val ACCEPT_ENCODING: String = "Accept-Encoding"
private const val APPLICATION_GZIP: String = "application/gzip"
private const val CONTENT_TYPE_COMPRESSED = "content-type-compressed"
private const val PROFILE_DATA = "profileData"
private const val X_VTEX_API_APPKEY = "AuthorizationAPP"
private const val X_VTEX_SEGMENT = "vtex-segment"

// Category and product searches: each builds the request URL, runs the request on a
// background coroutine and hands the response body on to the main dispatcher. On an
// error the client is closed and the failure callback gets a generic error.
class CatalogRepository: BaseRepository(), CatalogService {

    fun searchCategoryProducts(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        fulltext: String,
        from: Int,
        to: Int,
        orderBy: String,
        link: String,
        map: String,
        operator: String?,
        success: (CategoryProducts) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        templateType: String?
    ) {
        // Each call creates its own HttpClient, so requests share no client state.
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            // The URL is built before the try, so an exception from building it does not reach
            // this catch or the failure callback.
            val url = getSearchCategoryProductsUrl(
                enviroment,
                fulltext,
                from,
                to,
                orderBy,
                link,
                map,
                templateType,
                operator
            )
            // This catch also covers exceptions thrown by the handler inside withContext, so those
            // close the client and call failure too.
            try {
                val response = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header(X_VTEX_API_APPKEY, accessToken)
                    header(X_VTEX_SEGMENT, vtexSegment)
                    header("partnerId", partnerId)
                }.bodyAsText()

                // The handler runs on the main dispatcher and receives the client. This method
                // closes the client only when an exception is thrown.
                withContext(Dispatchers.Main) {
                    handleCategoryProductsResult(
                        enviroment,
                        response,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (ex: Exception) {
                println(ex.toString())
                httpClient.close()
                // On this path, failure is called on the IO dispatcher, while the handler runs on
                // the main dispatcher.
                failure(getGenericError(ex))
            }
        }
    }

    fun searchCategoryProductsWithCompression(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        fulltext: String,
        from: Int,
        to: Int,
        orderBy: String,
        link: String,
        map: String,
        operator: String?,
        success: (CategoryProducts) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        templateType: String?,
        profileData: String
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            val url = getSearchCategoryProductsUrl(
                enviroment,
                fulltext,
                from,
                to,
                orderBy,
                link,
                map,
                templateType,
                operator
            )
            try {
                // Encoding happens inside the try, so a failure here reaches the failure callback.
                val encodedProfileData = profileData.encodeBase64ToString()
                val response = httpClient.get(url) {
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header(X_VTEX_API_APPKEY, accessToken)
                    header(X_VTEX_SEGMENT, vtexSegment)
                    header("partnerId", partnerId)
                    // Unlike the other two searches, this request sends no JSON Accept header and
                    // asks for gzip instead.
                    header(ACCEPT_ENCODING, APPLICATION_GZIP)
                    header(PROFILE_DATA, encodedProfileData)
                }
                // A missing header gives null, whose toString() is "null", so compressed is false;
                // a value such as "gzip" or "application/gzip" makes it true.
                val compressed =
                    response.headers[CONTENT_TYPE_COMPRESSED].toString().contains("gzip")
                // The body is read here on the IO dispatcher, so only plain text crosses to the
                // main thread.
                val body = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    handleCategoryProductsCompressedResult(
                        enviroment,
                        body,
                        httpClient,
                        compressed,
                        success,
                        failure
                    )
                }
            } catch (ex: Exception) {
                println(ex.toString())
                httpClient.close()
                failure(getGenericError(ex))
            }
        }
    }

    fun searchProducts(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        query: String,
        orderBy: String,
        desc: Boolean,
        page: Int,
        amount: Int,
        success: (ProductSearchResult) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        link: String?
    ) {
        // Like the category search, this runs the request on IO and hands the body text to the
        // main dispatcher.
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            val url = getSearchProductsUrl(
                enviroment,
                query,
                orderBy,
                desc,
                page,
                amount,
                link
            )
            try {
                val response = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header(X_VTEX_API_APPKEY, accessToken)
                    header(X_VTEX_SEGMENT, vtexSegment)
                    header("partnerId", partnerId)
                }.bodyAsText()

                withContext(Dispatchers.Main)
                {
                    handleProductsResult(
                        enviroment,
                        response,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (ex: Exception) {
                println(ex.toString())
                httpClient.close()
                failure(getGenericError(ex))
            }
        }
    }
}
