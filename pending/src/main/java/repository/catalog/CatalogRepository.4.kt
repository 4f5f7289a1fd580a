package repository.catalog

import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.CollectionFacets
import unnamed.Environment
import unnamed.Product
import unnamed.ServiceError

/**
 * Fetches catalog data over HTTP and reports results only through the success and failure
 * callbacks passed to each method.
 */
class CatalogRepository: BaseRepository(), CatalogService {


    override fun getCategoryProducts(
        enviroment: Environment,
        department: String,
        category: String,
        from: Int,
        to: Int,
        orderBy: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<Product>) -> Unit,
        failure: (List<ServiceError>) -> Unit,
        link: String?
    ) {
        // The call returns at once, and the request runs on the IO dispatcher, so a caller must
        // not expect results before the method returns.
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
                    // Department and category are lowercased before the URL is built, while link
                    // and orderBy are passed as given.
                    val requrl = getCategoryProductsUrl(enviroment, department.lowercase(), category.lowercase(), from, to, orderBy, link)
                    try {
                        client.request(requrl) {
                            method = HttpMethod.Get
                            // The caller passes the raw token, and the "Bearer " prefix is added
                            // here.
                            header("authorization", "Bearer $iAccessTokenBearer")
                            header("AuthorizationAPP", accessToken)
                            header("vtex-segment", vtexSegment)
                            header("partnerId", partnerId)
                            contentType(ContentType.Application.Json)
                        }.bodyAsText().also {
                            // The response is handed over on the main thread
                            withContext(Dispatchers.Main) {
                                // Parsing and the choice between success and failure are left to
                                // sendCategoryProducts, which also receives the client.
                                sendCategoryProducts(
                                    enviroment,
                                    it,
                                    client,
                                    success,
                                    failure
                                )
                            }
                        }
                    } catch (e: Exception) {
                        println(":::::::::::::::: Error ::::: $e")
                        // The client is closed before failure is reported.
                        client.close()
                        failure(getGenericError(e))
                    }
                }
        }
    }


    override fun getCollectionFacets(
        enviroment: Environment,
        idCollection: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (CollectionFacets) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
                    // Unlike department and category, idCollection is used without lowercasing.
                    val requrl = getCollectionFacetsUrl(enviroment, idCollection)
                    try {
                        client.request(requrl) {
                            method = HttpMethod.Get
                            // These four headers and the JSON content type match the other catalog
                            // requests, so a change to them should be made in all three.
                            header("authorization", "Bearer $iAccessTokenBearer")
                            header("AuthorizationAPP", accessToken)
                            header("vtex-segment", vtexSegment)
                            header("partnerId", partnerId)
                            contentType(ContentType.Application.Json)
                        }.bodyAsText().also {
                            withContext(Dispatchers.Main) {
                                sendCollectionFacets(
                                    enviroment,
                                    it,
                                    client,
                                    success,
                                    failure
                                )
                            }
                        }
                    } catch (e: Exception) {
                        println("$e")
                        client.close()
                        failure(getGenericError(e))
                    }
                }
        }
    }


    override fun getCollectionProducts(
        enviroment: Environment,
        idCollection: String,
        from: Int,
        to: Int,
        orderBy: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<Product>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
                    // The from and to values are passed to the URL builder unchanged.
                    val requrl = getCollectionProductsUrl(enviroment, idCollection, from, to, orderBy)
                    try {
                        client.request(requrl) {
                            method = HttpMethod.Get
                            header("authorization", "Bearer $iAccessTokenBearer")
                            header("AuthorizationAPP", accessToken)
                            header("vtex-segment", vtexSegment)
                            header("partnerId", partnerId)
                            contentType(ContentType.Application.Json)
                        }.bodyAsText().also {
                            withContext(Dispatchers.Main) {
                                sendCollectionProducts(
                                    enviroment,
                                    it,
                                    client,
                                    success,
                                    failure
                                )
                            }
                        }
                    } catch (e: Exception) {
                        println(":::::::::::::::: Error ::::: $e")
                        client.close()
                        failure(getGenericError(e))
                    }
                }
        }
    }

}
