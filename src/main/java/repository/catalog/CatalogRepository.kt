/*
 * Sends catalog, department, facet, product search, recommendation and wish-list requests over
 * Ktor and reports each result through success and failure callbacks. Every request method returns
 * at once after launching a coroutine in the inherited scope on the IO dispatcher, where it builds
 * the URL, adds the credential headers, sends the request and reads the body as text. It then
 * usually switches to Main (a few use Default or stay on IO) to decode the text or pass it to a
 * handler. The cached variants share cacheSDK: they let a CacheFetcher deliver a stored response
 * first, then fetch, store and deliver the fresh one through the same callback, so setupCache
 * should run before them. Any caught exception becomes a single generic ServiceError, and the
 * file-level opt-in lets the Ktor members marked InternalAPI, such as direct body and bodyType
 * assignment, compile without per-call annotations.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)

package repository.catalog

import com.syverio.appcompania.models.fashion.WishListItem
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer
import repository.smileid.encodeBase64ToString
import repository.tracer.TracerLogs
import unnamed.AddListRequest
import unnamed.AddListResponse
import unnamed.AddProductsRequest
import unnamed.AddProductsResponse
import unnamed.ApiError
import unnamed.BaseRepository
import unnamed.BrandFacetsResponse
import unnamed.CacheCategory
import unnamed.CacheConfig
import unnamed.CacheFetcher
import unnamed.CacheSDK
import unnamed.CacheType
import unnamed.CachedWishList
import unnamed.CatalogDataSource
import unnamed.CatalogService
import unnamed.CategoryFacetsResponse
import unnamed.CategoryProducts
import unnamed.ClientHolder
import unnamed.ClientProvider
import unnamed.CollectionFacets
import unnamed.CoroutineResultHelper
import unnamed.Coroutines
import unnamed.DeleteProductFavoriteListResponse
import unnamed.DeleteProductRequest
import unnamed.DeleteProductWishListResponse
import unnamed.DeleteWishListResponse
import unnamed.Department
import unnamed.DepartmentFacets
import unnamed.DepartmentsAndCategories
import unnamed.DepartmentsAndCategoriesResponse
import unnamed.DispatchConditionsRequest
import unnamed.DispatchConditionsResponse
import unnamed.Environment
import unnamed.Facet
import unnamed.FacetsResponse
import unnamed.Filters
import unnamed.HeaderUtils
import unnamed.HttpClientProvider
import unnamed.HttpClients
import unnamed.LastCravingRequest
import unnamed.MediaTypes
import unnamed.MenuItem
import unnamed.OrderType
import unnamed.Product
import unnamed.ProductDetail
import unnamed.ProductFavoriteResponse
import unnamed.ProductSearchResult
import unnamed.ProductsDetailResponse
import unnamed.RatingSummary
import unnamed.RecommendationRequest
import unnamed.RequestStatement
import unnamed.RequestUrlUtils
import unnamed.ServiceError
import unnamed.SizeGuideResponse
import unnamed.SmartWishListRequest
import unnamed.SmartWishListResponse
import unnamed.UpdateListRequest
import unnamed.UpdateListResponse
import unnamed.UpdateWishListResponse
import unnamed.WishList
import unnamed.WishListProduct
import unnamed.WishListProducts
import unnamed.WishListResponse
import unnamed.WishListsResponse
import unnamed.createTypeInfo
import unnamed.javaTypeOf
import unnamed.readText
import unnamed.setAccept

/**
 * Header name that searchCategoryProductsWithCompression sends with the gzip value, so that
 * request asks for a compressed body through this header instead of through accept().
 */
private const val ACCEPT_ENCODING: String = "Accept-Encoding"
private const val APPLICATION_GZIP: String = "application/gzip"
/**
 * Response header checked after the compressed search. The method only tests whether its text
 * contains "gzip" and forwards that flag to the handler; the body is read with bodyAsText in that
 * method either way.
 */
private const val CONTENT_TYPE_COMPRESSED = "content-type-compressed"
/**
 * Request header that carries the Base64 form of profileData in the compressed search;
 * getProductDetail writes the same header name as a literal.
 */
private const val PROFILE_DATA = "profileData"
/**
 * Holds the literal "AuthorizationAPP", the header under which accessToken travels. Only the three
 * search methods use this constant; the other methods type the same name inline.
 */
private const val X_VTEX_API_APPKEY = "AuthorizationAPP"
/**
 * Segment header name used through this constant by the same three search methods; the other
 * methods write the same name as an inline literal.
 */
private const val X_VTEX_SEGMENT = "vtex-segment"

/**
 * Implements CatalogService on top of BaseRepository. scope, json, IO, Main, JSON, httpClient {},
 * getTracer() and the URL builder functions are used here but not declared in this class. Each
 * request method returns Unit as soon as its coroutine is launched, so callers learn the outcome
 * only through the callbacks, and an exception inside the coroutine is turned into a failure call
 * rather than thrown to the caller.
 */
class CatalogRepository : BaseRepository(), CatalogService {

    /**
     * Stays null until setupCache runs. The cached methods read it when they run and hand it to
     * CacheFetcher as it is, null included.
     */
    override var cacheSDK: CacheSDK? = null
    /**
     * Tracer used to log response bodies and exception messages. Some methods log through
     * getTracer() instead, and inside getBrandProducts a local val named tracer shadows this
     * field.
     */
    override var tracer: TracerLogs = TracerLogs()

    /**
     * Wraps any caught exception as a one-element list. For example, an exception whose message is
     * "timeout" gives a list of one ServiceError with code "1" and a message ending in "conexión:
     * timeout". A null message is printed as "null" by the string template, so the list is never
     * empty and the exception type is not kept.
     */
    private fun getGenericError(e: Exception) = List(1) {
        ServiceError(
            code = "1",
            message = "Ha ocurrido un error con la conexión: ${e.message}"
        )
    }

    /**
     * Posts an UpdateListRequest to the add-products-update URL and passes the response text to
     * handleUpdateListResponse on Main. updateWishList sends the same request type to a different
     * URL builder and expects a different response type.
     */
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
            // Obtains a client by calling httpClient with an empty block. also binds it to one
            // name, so the handler and the catch below refer to the same instance.
            httpClient {}.also { httpClient ->
                val url = postAddProductsUpdateWishListUrl(enviroment)
                try {
                    val call = httpClient.post(url) {
                        // The request object is serialized inside the builder, before anything is
                        // sent, so a serialization exception reaches the catch below without any
                        // network call.
                        setBody(json.encodeToString(updateListRequest))
                        // Three credentials travel as headers: the bearer token under
                        // authorization with the "Bearer " prefix, accessToken under
                        // AuthorizationAPP, and partnerId under its own name. Most methods below
                        // repeat this trio, and many also add the segment header.
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        // Connection: close asks the server to end the connection after this
                        // response instead of keeping it open for reuse.
                        header("Connection", "close")
                        contentType(JSON)
                        accept(JSON)
                    }

                    // The body is read on IO before the dispatcher switch, so only the handling of
                    // the finished text runs on Main.
                    val responseBody = call.readBody()
                    withContext(Main) {
                        // The handler receives the body text and the client but, unlike the one in
                        // addProductsWishList, not the response object.
                        handleUpdateListResponse(enviroment, responseBody, httpClient, success, failure)
                    }
                } catch (e: Exception) {
                    // withContext sits inside the try, so an exception thrown by the handler on
                    // Main also lands here. The message is logged when it is not null, the client
                    // is closed, and failure is then called from the IO coroutine, not from Main.
                    e.message?.let{ tracer.print(enviroment, it) }
                    httpClient.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * Posts an AddProductsRequest to the add-products URL. It follows the same flow as
     * addProductsUpdateWishList but sends no Connection: close header.
     */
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
                        // This handler also receives the response object, so its status and
                        // headers are available to it besides the body text.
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

    /**
     * Creates a wish list by posting an AddListRequest, with the same headers, dispatcher switch
     * and error path as addProductsUpdateWishList.
     */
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
        // Deletes one item from a shopper's favorite list. The URL is built from shopperId and the
        // numeric id, the request is a DELETE with no body, and a new default HttpClient is
        // created for each call.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()

            val url = removeProductFavoriteList(enviroment, shopperId, id)
            try {
                val response = client.delete(url) {
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // The segment header is sent on this delete only; deleteProductWishList and
                    // deleteWishList do not send it.
                    header("vtex-segment", vtexSegment)
                    header(HttpHeaders.Connection, "close")
                }

                // This local json holds the raw response text and shadows the json serializer
                // property for the rest of the try block.
                val json = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // In this method the client is closed only on the exception path; the handler
                    // receives the client together with the body text.
                    handleFavoriteListResponse(
                        enviroment,
                        json,
                        client,
                        success,
                        failure
                    )
                }
            } catch (exception: Exception) {
                exception.message?.let {
                    // Logs the exception message through getTracer() rather than through the
                    // tracer field that the add methods above use.
                    getTracer().print(enviroment, it)
                }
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
        // Removes products from a wish list with a POST, not a DELETE. The serialized
        // DeleteProductRequest is the body, and no Connection: close header is sent.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()

            val url = deleteProductsWishListUrl(enviroment)
            try {
                // The body is encoded before the request is built, so a bad request object fails
                // into the catch without any network call.
                val body: String = json.encodeToString(deleteProductRequest)
                val response = client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                // The local json shadows the serializer property from here on; the raw text goes
                // to handleWishListResponse, which is typed through the
                // DeleteProductWishListResponse success callback.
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
        // Deletes a whole wish list whose id is part of the URL. The request is a DELETE with no
        // body and no Accept header.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val url = deleteWishListUrl(enviroment, id)
            try {
                val response = client.delete(url) {
                    // Declares a ProtoBuf content type even though no body is set on this DELETE.
                    contentType(ContentType.Application.ProtoBuf)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header(HttpHeaders.Connection, "close")
                }
                // The raw text shadows the json property for the rest of the block and is handed
                // to handleDeleteWishListResponse on Main.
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

    // Repository that loads catalog brand and category facets and brand products.
    // Each call runs a coroutine that sends a GET request, reads the response body,
    // and reports the result or the error through callbacks.
    fun getBrandFacets(
        enviroment: Environment,
        brand: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (BrandFacetsResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Builds a fresh HttpClientProvider on every call and takes a client from it. The brand
        // name goes into the facets URL without lowercasing, unlike the department and category
        // methods.
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClientProvider().build()
            val brandFacetsUrl = getBrandFacetsUrl(enviroment, brand)

            try {
                val requestBuilder = HttpRequestBuilder()
                // The request is assembled on a bare HttpRequestBuilder and run through
                // HttpStatement, which sends the same request that client.request would send.
                requestBuilder.url(brandFacetsUrl)
                // JSON content type
                requestBuilder.accept(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("vtex-segment", vtexSegment)
                requestBuilder.header("partnerId", partnerId)
                // GET method
                requestBuilder.method = HttpMethod.Get
                // execute() sends the builder as it is, so every header and the method have to be
                // set before this line; Get is also the builder's default method.
                val response = HttpStatement(requestBuilder, httpClient).execute()
                val brandFacetsData = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // The raw facets text, the environment and the client go to handleBrandFacets
                    // on Main; decoding happens there, not here.
                    handleBrandFacets(enviroment, brandFacetsData, httpClient, success, failure)
                }

            } catch (e: Exception) {
                // Errors are printed to standard output rather than to the tracer. Here failure is
                // called before the client is closed, the reverse of the order in most other
                // methods.
                println(e.toString())
                failure(getGenericError(e))
                httpClient.close()
            }
        }
    }

    fun getBrandProducts(
        enviroment: Environment,
        brand: String,
        from: Int,
        to: Int,
        orderBy: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<Product>) -> Unit,
        failure: (List<ServiceError>) -> Unit) {
        // Fetches one page of a brand's products. from, to and orderBy go straight into
        // getBrandProductsUrl with no checks on their range or order.
        scope.launch(Dispatchers.IO) {

            val httpClient = HttpClientProvider().build()
            val brandsUrl = getBrandProductsUrl(enviroment, brand, from, to, orderBy)
            try {
                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(brandsUrl)
                // JSON content type
                requestBuilder.accept(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("vtex-segment", vtexSegment)
                requestBuilder.header("partnerId", partnerId)
                // GET method
                requestBuilder.method = HttpMethod.Get
                val response = HttpStatement(requestBuilder, httpClient).execute()

                // This local val named tracer holds the final request URL as a string and shadows
                // the tracer field, so the next line logs through getTracer(). The URL is logged
                // before the body is read.
                val tracer = response.request.url.toString()
                getTracer().print(enviroment, tracer)
                val productsListData = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // handleBrandProducts receives the raw list text and the client and is
                    // expected to produce the List<Product> that success takes.
                    handleBrandProducts(enviroment, productsListData, httpClient, success, failure)
                }

            } catch (e: Exception) {
                println(e.toString())
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getCategoryFacets(enviroment: Environment,
                          department: String,
                          category: String,
                          iAccessTokenBearer: String,
                          accessToken: String,
                          partnerId: String,
                          vtexSegment: String,
                          success: (CategoryFacetsResponse) -> Unit,
                          failure: (List<ServiceError>) -> Unit,
                          link:String?) {
        // Loads the facets of a category. The nullable link is forwarded unchanged to the URL
        // builder, and link is the last parameter, after the callbacks.
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClientProvider().build()
            // department and category are lowercased first, so "Hogar" and "Sala" reach the URL
            // builder as "hogar" and "sala"; link keeps its original case.
            val brandsUrl = getCategoryFacetsUrl(
                enviroment, department.lowercase(), category.lowercase(), link
            )

            try {

                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(brandsUrl)
                // JSON content type
                requestBuilder.accept(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("vtex-segment", vtexSegment)
                requestBuilder.header("partnerId", partnerId)
                // GET method
                requestBuilder.method = HttpMethod.Get
                val response = HttpStatement(requestBuilder, httpClient).execute()

                val categoryFacetsData = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // handleCategoryFacets receives the environment, the raw text and the client
                    // on Main.
                    handleCategoryFacets(enviroment, categoryFacetsData, httpClient, success, failure)
                }

            } catch (e: Exception) {
                println(e.toString())
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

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
        // The client comes from the withClient block on the coroutine's context and is reached
        // inside it as client; both the request and the catch use that instance.
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
                    // department and category are lowercased as in getCategoryFacets, while from,
                    // to, orderBy and the nullable link pass through unchanged.
                    val requrl = getCategoryProductsUrl(enviroment, department.lowercase(), category.lowercase(), from, to, orderBy, link)
                    try {
                        // request() with method set to Get sends a GET. A JSON content type is
                        // declared although no body is set.
                        client.request(requrl) {
                            method = HttpMethod.Get
                            header("authorization", "Bearer $iAccessTokenBearer")
                            header("AuthorizationAPP", accessToken)
                            header("vtex-segment", vtexSegment)
                            header("partnerId", partnerId)
                            contentType(ContentType.Application.Json)
                        }.bodyAsText().also {
                            // The response is handed over on the main thread
                            withContext(Dispatchers.Main) {
                                // Inside also the body text is it, and sendCategoryProducts turns
                                // it into the product list on Main together with the client.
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
                        // The catch is inside withClient, so it closes the client that block
                        // supplied before reporting the generic error.
                        println(":::::::::::::::: Error ::::: $e")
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
        // Loads collection facets through the same withClient pattern. idCollection is used as
        // given, with no lowercasing.
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
                    val requrl = getCollectionFacetsUrl(enviroment, idCollection)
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
                                // sendCollectionFacets receives the raw text and the client on
                                // Main and produces the CollectionFacets value for success.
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
        // Fetches a page of a collection's products. idCollection, from, to and orderBy go
        // unchanged into getCollectionProductsUrl.
        scope.launch(Dispatchers.IO) {
            this.coroutineContext
                .withClient {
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
                                // sendCollectionProducts receives the text, the environment and
                                // the client on Main, in the same way as sendCategoryProducts.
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

    override fun getDepartmentFacets(
        enviroment: Environment,
        department: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (DepartmentFacets) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The client comes from ClientProvider.of(Unit). department is lowercased before the
            // URL is built, as in the category methods.
            val client = ClientProvider.of(Unit).client
            val departmentFacetsUrl = getDepartmentFacetsUrl(enviroment,department.lowercase())
            try {
                val request = HttpRequestBuilder().apply {
                    url(departmentFacetsUrl)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                // HttpStatement wraps the finished builder, and execute() performs the GET built
                // above.
                val httpCall = HttpStatement(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.bodyAsText()

                withContext(Dispatchers.Main){
                    // processDepartmentFacets is not given the environment, unlike most handlers
                    // here, so it is called with the text, the client and the two callbacks only.
                    processDepartmentFacets(result,client,success,failure)
                }
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getDepartmentProducts(
        enviroment: Environment,
        department: String,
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
            // Unlike getDepartmentFacets, department is passed to the URL builder without
            // lowercasing; from, to and orderBy set the page and the sort.
            val client = ClientProvider.of(Unit).client
            val departmentProductsUrl = getDepartmentProductsUrl(enviroment,department,from,to, orderBy)
            try {
                val request = HttpRequestBuilder().apply {
                    url(departmentProductsUrl)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val httpCall = HttpStatement(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.bodyAsText()

                withContext(Dispatchers.Main){
                    // The processor receives the HttpResponse as well as its text, so the response
                    // status is available to it besides the body.
                    processDepartmentProducts(result,httpResponse,client,success,failure)
                }
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getDepartments(
        enviroment: Environment,
        levels: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (List<Department>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // levels is forwarded to getDepartmentsUrl unchanged; this method does no other
            // processing of the departments before handing them to processDepartments.
            val client = ClientProvider.of(Unit).client
            val departmentUrl = getDepartmentsUrl(enviroment, levels)

            try {
                val request = HttpRequestBuilder().apply {
                    url(departmentUrl)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val httpCall = HttpStatement(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.bodyAsText()

                withContext(Dispatchers.Main){
                    processDepartments(enviroment, result,client,success,failure)
                }
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getDepartmentsAndCategories(
        enviroment: Environment,
        city: String?,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (DepartmentsAndCategories) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Takes directClient from HttpClientProvider.get(); city may be null and is forwarded
            // to the URL builder unchanged.
            val tl = HttpClientProvider.get().directClient
            val urlString = getDepartmentsAndCategoriesUrl(enviroment, city)
            try {
                // s to s3 only alias the parameters. "Bearer " + s produces the same header value
                // that the string templates build in the other methods.
                val s = iAccessTokenBearer
                val s1 = accessToken
                val s2 = vtexSegment
                val s3 = partnerId
                val qn = HttpRequestBuilder()
                qn.url(urlString)
                qn.contentType(ContentType.Application.Json)
                qn.header("authorization", "Bearer "+s)
                qn.header("AuthorizationAPP", s1)
                qn.header("vtex-segment", s2)
                qn.header("partnerId", s3)
                // The method is set through changeMethod instead of by assigning method.
                qn.changeMethod(HttpMethod.Get)
                val response = HttpStatement(qn, tl).execute()

                val body = response.bodyAsText()

                // Parse the body and report the result on the main dispatcher
                withContext(Dispatchers.Main){
                    // On Main the client is closed before decoding. If decoding throws, the
                    // exception reaches the outer catch, which closes the client and reports a
                    // generic error.
                    tl.close()
                    tracer.print(enviroment, body)
                    val pd = json.decodeFromString<DepartmentsAndCategoriesResponse>(body)
                    // Success needs both an empty error list and non-null data. For example, a
                    // reply with no errors and a null data field goes to failure with an empty
                    // list, so callers must handle an empty failure.
                    if (pd.errors.isEmpty() && pd.data != null) {
                        success(pd.data!!)
                    } else {
                        failure(pd.errors)
                    }
                }
            } catch(e: Exception) {
                println(e.toString())
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Cached form of getDepartmentsAndCategories. It has the same parameters and decoding, plus a
     * CacheFetcher step before and after the network call.
     */
    fun getDepartmentsAndCategoriesCached(
        enviroment: Environment,
        city: String?,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (DepartmentsAndCategories) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Parses a cached or fresh JSON body and reports it to the callers
        val sendResponse: (String) -> Unit = {
            tracer.print(enviroment, it)
            val pd = json.decodeFromString<DepartmentsAndCategoriesResponse>(it)
            if (pd.errors.isEmpty() && pd.data != null) {
                success(pd.data!!)
            } else {
                failure(pd.errors)
            }
        }
        // sendResponse is created outside the coroutine and is shared by the cached emission and
        // the fresh one, so both are decoded and judged the same way.
        scope.launch(Dispatchers.IO) {
            // OrderType.DEPARTMENTSCATEGORIES is the cache type passed to both CacheFetcher calls
            // for this endpoint.
            val endpoint = OrderType.DEPARTMENTSCATEGORIES
            val tl = HttpClientProvider.get().cachedClient
            val finalUrlString = getDepartmentsAndCategoriesUrl(enviroment, city)
            val y = CacheFetcher()
            // The fetcher is set up with the final URL, so a different city gives the fetcher a
            // different URL to work with.
            y.setup(finalUrlString, this@CatalogRepository.cacheSDK)
            try {
                // The stored response is requested before the network call, with Main as the
                // dispatcher and the repository scope, and sendResponse as the callback.
                y.emitCached(this@CatalogRepository.cacheSDK, endpoint, Dispatchers.Main, scope, sendResponse)
                val s = iAccessTokenBearer
                val s1 = accessToken
                val s2 = vtexSegment
                val s3 = partnerId
                val qn = HttpRequestBuilder()
                qn.url(finalUrlString)
                qn.contentType(ContentType.Application.Json)
                qn.header("authorization", "Bearer "+s)
                qn.header("AuthorizationAPP", s1)
                qn.header("vtex-segment", s2)
                qn.header("partnerId", s3)
                qn.changeMethod(HttpMethod.Get)
                val response = HttpStatement(qn, tl).execute()

                val body = response.bodyAsText()

                // The client is closed as soon as the body is read, before the body is stored and
                // emitted.
                tl.close()
                // The fresh body goes through storeAndEmit with the same sendResponse, so the
                // callbacks can run once for the cached data and again for the network data.
                y.storeAndEmit(this@CatalogRepository.cacheSDK, endpoint, enviroment, body, Dispatchers.Main, scope, sendResponse)
            } catch(e: Exception) {
                println(e.toString())
                tl.close()
                // Network and setup errors end here and call failure on IO, not Main; exceptions
                // from decoding inside sendResponse are raised wherever CacheFetcher runs it.
                failure(getGenericError(e))
            }
        }
    }

    fun getDispatchConditions(
        enviroment: Environment,
        isDelivery: Boolean,
        skuId: String,
        quantity: Int,
        sellerId: String,
        geoCoordinates: List<Double>,
        iAccessTokenBearer: String,
        partnerId: String,
        success: (DispatchConditionsResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Uses the client from CoroutineResultHelper.current. This request sends no
            // AuthorizationAPP or segment header, only the bearer token and partnerId.
            val client = CoroutineResultHelper.current.client
            val url = getDispatchConditionsUrl(enviroment)
            try {
                // The fields go into DispatchConditionsRequest by position in this order:
                // isDelivery, skuId, quantity, sellerId, geoCoordinates; swapping arguments of the
                // same type would not be caught by the compiler.
                val body = DispatchConditionsRequest(
                    isDelivery,
                    skuId,
                    quantity,
                    sellerId,
                    geoCoordinates
                )

                val jsonBody = json.encodeToString(body)

                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("partnerId", partnerId)
                    setBody(jsonBody)
                }

                val bodyText = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // The text is decoded straight into DispatchConditionsResponse and passed to
                    // success with no error-list check; a decode exception reaches the outer
                    // catch.
                    val dispatchConditionsResults = json.decodeFromString<DispatchConditionsResponse>(bodyText)
                    success(dispatchConditionsResults)
                }
            } catch (e: Exception) {
                e.message?.let { getTracer().print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getFacets(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        fulltext: String,
        link: String,
        map: String,
        filter: String,
        success: (List<Facet>) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Loads facets for a free-text or mapped search. fulltext, link, map and filter all go
            // into getFacetsUrl unchanged.
            val client = CoroutineResultHelper.current.client
            val url = getFacetsUrl(enviroment, fulltext, link, map, filter)

            try {
                val response = client.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                }

                val bodyText = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // The reply must be a bare JSON array of facets; any other shape throws, and
                    // the outer catch turns that into a generic error.
                    val facets = json.decodeFromString<List<Facet>>(bodyText)
                    success(facets)
                }

            } catch (e: Exception) {

                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getFilters(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        department: String,
        category: String,
        subcategory: String,
        brand: String,
        link: String,
        success: (Filters) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Fetches filters for a department, category, subcategory and brand combination
            // through link. None of these values is lowercased here.
            val client = CoroutineResultHelper.current.client
            val url = getFiltersUrl(enviroment, department, category, subcategory, brand, link)

            try {
                val response = client.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                }

                val bodyText = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // Decodes one Filters object on Main and passes it to success with no separate
                    // error check.
                    val filters = json.decodeFromString<Filters>(bodyText)
                    success(filters)
                }

            } catch (e: Exception) {

                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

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
            // Creates a new default HttpClient for each menu request and reads the reply through
            // readText.
            val client = HttpClient()
            val urlBuilder = getMenuUrl(enviroment)
            try {
                val request =
                    HttpRequestBuilder().apply {
                        url(urlBuilder)
                        contentType(ContentType.Application.Json)
                        this.header("authorization", "Bearer $iAccessTokenBearer")
                        this.header("AuthorizationAPP", accessToken)
                        this.header("vtex-segment", vtexSegment)
                        this.header("partnerId", partnerId)
                        method = HttpMethod.Get
                    }
                val call = HttpStatement(request, client)


                val responseText = call.execute().readText()
                withContext(Dispatchers.Main) {
                    // sendMenu receives the environment, the raw text and the client on Main and
                    // produces the List<MenuItem> for success.
                    sendMenu(enviroment, responseText, client, success, failure)
                }
            } catch(e: Exception) {
                println(e.toString())
                // As in getBrandFacets, failure is reported before the client is closed.
                failure(getGenericError(e))
                client.close()
            }
        }
    }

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
            // templateType and identifier default to null and are passed by name to
            // getProductDetailUrl; profileData is required and comes last.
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
                    HttpRequestBuilder().apply {
                        url(urlBuilder)
                        contentType(ContentType.Application.Json)
                        this.header("authorization", "Bearer $iAccessTokenBearer")
                        this.header("AuthorizationAPP", accessToken)
                        this.header("vtex-segment", vtexSegment)
                        this.header("partnerId", partnerId)
                        // profileData is Base64-encoded before it is placed in the header. Base64
                        // output uses only letters, digits, '+', '/' and '=', so any profile text
                        // fits in a header value.
                        this.header("profileData", encodeBase64ToString(profileData))
                        method = HttpMethod.Get
                    }
                val call = HttpStatement(request, client)

                val responseText = call.execute().readText()
                withContext(Dispatchers.Main) {
                    // sendProductDetail produces both arguments of success, a ProductDetail and a
                    // Boolean, from the reply.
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
            // Posts a list of product ids and expects the product details back, using a new
            // default HttpClient for each call.
            val client = HttpClient()
            val urlBuilder = getProductsDetailUrl(enviroment)
            try {
                // This local json from getJson() shadows the json property inside the try block.
                val json = getJson()

                // The ids are sent as a JSON array of strings; for example listOf("10", "20")
                // becomes ["10","20"].
                val body = json.encodeToString(products)

                val request =
                    HttpRequestBuilder().apply {
                        url(urlBuilder)
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        this.header("authorization", "Bearer $iAccessTokenBearer")
                        this.header("AuthorizationAPP", accessToken)
                        this.header("vtex-segment", vtexSegment)
                        this.header("partnerId", partnerId)
                        this.setBody(body)
                        method = HttpMethod.Post
                    }
                val call = HttpStatement(request, client)

                val responseText = call.execute().readText()
                withContext(Dispatchers.Main) {
                    // sendProducts receives the text, the client and the callbacks, but not the
                    // environment.
                    sendProducts(responseText, client, success, failure)
                }
            } catch(e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getProductsDetailCached(
        enviroment: Environment,
        products: List<String>,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (response: List<Product>) -> Unit,
        failure: (error: List<ServiceError>) -> Unit,
    ) {

        // The serializer is looked up from typeOf at run time. A non-empty error list or a null
        // catalogResult gives failure; for example an empty error list with a null catalogResult
        // calls failure with an empty list.
        val cacheCallback: (response: String) -> Unit = { jsonResponse ->

            getTracer().print(enviroment, jsonResponse)

            val response = json.decodeFromString(json.serializersModule.serializer(typeOf<ProductsDetailResponse>()), jsonResponse) as ProductsDetailResponse

            if (response.error.isNotEmpty() || response.catalogResult == null) {
                failure(response.error)
            } else {
                success(response.catalogResult)
            }
        }

        scope.launch(Dispatchers.IO) {
            val type = CacheType.PRODUCTSDETAILS
            // Uses the shared HttpClients.cachedClient rather than a new client for each call.
            val conexao = HttpClients.cachedClient
            val url = getProductsDetailUrl(enviroment)
            val cacheFetcher = CacheFetcher()

            try {
                val resposta: String

                // The ids are encoded in the same JSON array form as getProductsDetail. With
                // products ["7","9"] and segment s1, the cache key set below is ["7","9"]-s1, so
                // the same ids under another segment are kept apart.
                val body = json.encodeToString(json.serializersModule.serializer(typeOf<List<String>>()), products)

                // The cache key combines the requested products and the segment
                cacheFetcher.setKey("$body-$vtexSegment", cacheSDK)
                // The stored response is read with the IO dispatcher, not Main, so cacheCallback
                // and therefore success or failure for cached data run off the main thread.
                cacheFetcher.readCache(cacheSDK, type, Dispatchers.IO, scope, cacheCallback)

                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.setBody(body)
                request.method = HttpMethod.Post

                // resposta is assigned only here, after execute() and readText() complete.
                resposta = HttpStatement(request, conexao).execute().readText()

                conexao.close()

                // The fresh text is saved and passed to the same cacheCallback, again on IO, after
                // the client has been closed.
                cacheFetcher.saveResponse(cacheSDK, type, enviroment, resposta, Dispatchers.IO, scope, cacheCallback)

            } catch (e: Exception) {
                println("$e")
                conexao.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getProductsFavoriteList(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        shopperId: String,
        from: Int,
        to: Int,
        success: (response: ProductFavoriteResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit,
    ) {

        scope.launch(Dispatchers.IO) {
            // Fetches one page (from to to) of a shopper's favorites through the shared
            // HttpClients.client.
            val conexao = HttpClients.client
            val url = getProductFavoriteList(enviroment, shopperId, from, to)

            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.accept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get

                val resposta: String = HttpStatement(request, conexao).execute().readText()

                // The coroutine is already on IO, so this withContext keeps the same dispatcher.
                // The client is closed before decoding, and the inner try also catches an
                // exception thrown by success itself and reports it as a generic error.
                withContext(Dispatchers.IO) {
                    getTracer().print(enviroment, resposta)
                    conexao.close()
                    try {
                        success(json.decodeFromString(json.serializersModule.serializer(typeOf<ProductFavoriteResponse>()), resposta) as ProductFavoriteResponse)
                    } catch (e: Exception) {
                        failure(getGenericError(e))
                    }
                }

            } catch (e: Exception) {
                println("$e")
                conexao.close()
                failure(getGenericError(e))
            }
        }
    }

    /*
     * Catalog calls that fetch ratings and reviews, size guides and smart wish list
     * products over HTTP, each run in the repository scope.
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
            // The client is resolved from the launched coroutine through Coroutines.resolve(this).
            // productsIds is a single string passed to the URL builder as given.
            val httpClient = Coroutines.resolve(this).httpClient
            val url = getRatingAndReviewGraphql(enviroment, productsIds)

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
                        // The inner try on Main catches decode errors only. The client is closed
                        // before success runs, and on a decode error it is closed before failure.
                        val ratings = json.decodeFromString<List<RatingSummary>>(text)
                        httpClient.close()
                        success.invoke(ratings)
                    } catch (e: Exception) {
                        e.message?.let { getTracer().print(enviroment, it) }
                        httpClient.close()
                        failure.invoke(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                println(e.toString())
                httpClient.close()
                // Request or read errors on IO end here; decode errors were already handled on
                // Main, so each reply reaches only one of the callbacks.
                failure.invoke(getGenericError(e))
            }
        }
    }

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
            // Fetches a size guide by productName, brand and categories and decodes one
            // SizeGuideResponse with the same nested error handling as the ratings call.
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
            // Posts a four-field SmartWishListRequest (document, documentType, idDependency,
            // codeShop) with no city, unlike smartWishList, which sends five fields.
            val httpClient = Coroutines.resolve(this).httpClient
            val url = getSmartWishListProductsUrl(enviroment)

            try {
                val smartWishListRequest =
                    SmartWishListRequest(document, documentType, idDependency, codeShop)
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
                        // Decodes WishListProducts on Main and closes the client before success,
                        // using the same nested pattern as the ratings call.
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

    fun getSubCategoryFacets(enviroment : Environment, department: String, category: String, subCategory: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (facets: FacetsResponse) -> Unit, failure: (error: List<ServiceError>) -> Unit, link: String?) {
        scope.launch(Dispatchers.IO){
            // Creates a new default HttpClient. department, category and subCategory are all
            // lowercased, so "Ropa", "Hombre", "Camisas" become "ropa", "hombre", "camisas" in the
            // URL; link is unchanged.
            val httpClient =  HttpClient()
            val url = getSubCategoryFacetsUrl(enviroment,department.lowercase(), category.lowercase(), subCategory.lowercase(), link)
            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, httpClient).execute()

                val responseBody = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // handleFacetsResponse receives both the text and the HttpResponse, so the
                    // status is available to it when it builds the FacetsResponse.
                    handleFacetsResponse(enviroment,responseBody, response, httpClient, success, failure)
                }
            }catch (e:Exception){
                println(e.toString())
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getSubCategoryProducts(enviroment : Environment, department: String, category: String, subCategory: String, from: Int, to: Int, orderBy: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (products: List<Product>) -> Unit, failure: (error: List<ServiceError>) -> Unit, link: String?) {

        scope.launch(Dispatchers.IO){

            // Same three lowercased path parts as getSubCategoryFacets, plus paging through from
            // and to and sorting through orderBy.
            val httpClient =  HttpClient()

            val url =
                getSubCategoryProductsUrl(
                    enviroment,
                    department.lowercase(),
                    category.lowercase(),
                    subCategory.lowercase(),
                    from,
                    to,
                    orderBy,
                    link
                )

            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, httpClient).execute()

                val responseBody = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // handleProductsResponse receives the text and the response on Main and
                    // produces the product list.
                    handleProductsResponse(enviroment,responseBody, response, httpClient, success, failure)
                }
            }catch (e:Exception){
                println(e.toString())
                // failure is reported before the client is closed, as in getMenu.
                failure(getGenericError(e))
                httpClient.close()
            }

        }

    }

    fun getWebRecommendation(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        request: RecommendationRequest,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Uses the webClient from httpClients(). Headers are added with the headers { append }
            // builder, which on this new request has the same effect as header().
            val client = httpClients().webClient
            val url = getWebRecommendationUrl(environment)
            try {
                val body = json.encodeToString(request)
                client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    setBody(body)
                }.apply {
                    val text = bodyAsText()
                    // Success runs on Dispatchers.Main, and the client is closed only after it returns. If
                    // success throws, the catch closes the client again and also reports failure.
                    withContext(Dispatchers.Main) {
                        // The body is not decoded; success gets it as a one-element list. For
                        // example a reply of ["a","b"] reaches success as a list holding that
                        // single string.
                        success(listOf(text))
                        client.close()
                    }
                }
            } catch (e: Exception) {
                client.close()
                // Failure stays on the Dispatchers.IO context here, unlike the success path.
                failure(getGenericError(e))
            }
        }
    }

    fun getWishListCached(
        enviroment: Environment,
        value: String,
        page: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (WishList) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // A local function shared by the cached and fresh deliveries. It decodes WishListsResponse
        // and calls success only when errors is empty and response is not null; otherwise failure
        // receives errors, which may be empty.
        fun sendResponse(jsonResponse: String) {
            tracer.print(enviroment, jsonResponse)
            with(json.decodeFromString<WishListsResponse>(jsonResponse)) {
                if (errors.isEmpty() && response != null) {
                    success(response)
                } else {
                    failure(errors)
                }
            }
        }
        scope.launch(Dispatchers.IO) {
            val cacheCategory = CacheCategory.WISHLIST
            // The client comes from httpClients().cacheClient, and the cache slot is chosen by
            // CacheCategory.WISHLIST rather than by OrderType as in the other cached methods.
            val client = httpClients().cacheClient
            val url = getWishListsUrl(enviroment, value, page)
            val localCacheFetcher =
                CacheFetcher()
            // The fetcher is set up with the URL, which includes value and page, before either
            // cache call.
            localCacheFetcher.setup(url, cacheSDK)
            try {
                // Cached data is delivered first, then refreshed from the network.
                localCacheFetcher.loadFromCache(cacheSDK, cacheCategory, Dispatchers.Main, scope) { json ->
                    sendResponse(json)
                }
                val online = client.get(url) {
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                }.bodyAsText()
                // The client is closed right after the body is read, before the cache is updated.
                client.close()
                // updateCache receives the fresh text and calls sendResponse on Main, the same
                // path that the cached data took.
                localCacheFetcher.updateCache(cacheSDK, cacheCategory, enviroment, online, Dispatchers.Main, scope) { json ->
                    sendResponse(json)
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

  override fun getWishLists(
    enviroment: Environment,
    value: String,
    page: Int,
    iAccessTokenBearer: String,
    accessToken: String,
    partnerId: String,
    success: (WishList) -> Unit,
    failure: (List<ServiceError>) -> Unit) {

    scope.launch(Dispatchers.IO) {
      // Uses the shared HttpClients.client; value and page go into getWishListsUrl as they are.
      val httpClient: HttpClient = HttpClients.client
      val url = getWishListsUrl(enviroment, value, page)

      try {

        val response = httpClient.get(url) {
          accept(ContentType.Application.Json)
          header("authorization", "Bearer $iAccessTokenBearer")
          header("AuthorizationAPP", accessToken)
          header("partnerId", partnerId)
        }

        val data = response.bodyAsText()
        // wishListsHandler runs on Dispatchers.Default, not Main, so success or failure called
        // directly by it also runs on a background thread.
        withContext(Dispatchers.Default) {
          wishListsHandler(
            enviroment = enviroment,
            json = data,
            httpClient = httpClient,
            success = success,
            failure = failure
          )
        }
      } catch (exception: Exception) {
        exception.message?.let {
          tracer.print(enviroment, it)
        }
        httpClient.close()
        failure(getGenericError(exception))
      }
    }
  }

  override fun getWishListCachedState(
    enviroment: Environment,
    value: String,
    page: Int,
    iAccessTokenBearer: String,
    accessToken: String,
    partnerId: String,
    success: (CachedWishList) -> Unit,
    failure: (List<ServiceError>) -> Unit) {
    // Labeled lambda shared by the cached and fresh deliveries; hasCache is supplied by the
    // CacheFetcher call and is wrapped together with the list. return@sendResponse failure(...)
    // just returns Unit from the lambda after reporting.
    val sendResponse: (jsonResponse: String, hasCache: Boolean) -> Unit = sendResponse@{ jsonResponse, hasCache ->
        enviroment.let {
          tracer.print(it, jsonResponse)
        }
        val response = json.decodeFromString<WishListsResponse>(jsonResponse)

      val wishList = response.wishList

      // It reads wishList, not response as getWishListCached does. For example, an empty error
      // list with a null wishList gives failure with an empty list; otherwise success receives
      // CachedWishList(wishList, hasCache).
      if (response.errors.isNotEmpty() || wishList == null){
        return@sendResponse failure(response.errors)
      }else{
        success(CachedWishList(wishList, hasCache))
      }
    }

    scope.launch(Dispatchers.IO) {
      // Uses HttpClients.cacheClient, and the fetcher is set up with the URL before the first
      // cache call.
      val httpClient: HttpClient = HttpClients.cacheClient
      val url = getWishListsUrl(enviroment, value, page)

      val cacheFetcher = CacheFetcher()
      cacheFetcher.setup(url, cacheSDK)

      try {

        // The cached lookup uses OrderType.WISHLIST and Dispatchers.Default, so the callbacks for
        // cached data run off the main thread.
        cacheFetcher.runCacheFetch(
          cacheSDK = cacheSDK,
          type = OrderType.WISHLIST,
          coroutineContext = Dispatchers.Default,
          scope = scope,
          response = sendResponse
        )

        val response = httpClient.get(url) {
          accept(ContentType.Application.Json)
          header("authorization", "Bearer $iAccessTokenBearer")
          header("AuthorizationAPP", accessToken)
          header("partnerId", partnerId)
        }

        val data = response.bodyAsText()

        // The client is closed once the response body has been read.
        httpClient.close()

        // The fresh body goes to fetch with the same sendResponse and the Default dispatcher.
        cacheFetcher.fetch(
          cacheSDK = cacheSDK,
          environment = enviroment,
          json = data,
          dispatcher = Dispatchers.Default,
          scope = scope,
          onSuccess = sendResponse
        )
      } catch (exception: Exception) {
        exception.message?.let {
          tracer.print(enviroment, it)
        }
        httpClient.close()
        failure(getGenericError(exception))
      }
    }
  }

  override fun getWishListProducts(
    enviroment: Environment,
    id: String,
    amount: Int,
    page: Int,
    iAccessTokenBearer: String,
    accessToken: String,
    vtexSegment: String,
    partnerId: String,
    success: (WishListProducts) -> Unit,
    failure: (List<ServiceError>) -> Unit
  ) {
    scope.launch(Dispatchers.IO) {
      // Fetches a page of a wish list's products with id, amount and page in the URL, then hands
      // the text to wishListProductsHandler on Default, like getWishLists.
      val httpClient: HttpClient = HttpClients.client
      val url = getWishListProductsUrl(enviroment, id, amount, page)

      try {

        val response = httpClient.get(url) {
          accept(ContentType.Application.Json)
          header("authorization", "Bearer $iAccessTokenBearer")
          header("AuthorizationAPP", accessToken)
          header("partnerId", partnerId)
          header("vtex-segment", vtexSegment)
        }

        val data = response.bodyAsText()
        withContext(Dispatchers.Default) {
          wishListProductsHandler(
            enviroment = enviroment,
            json = data,
            httpClient = httpClient,
            success = success,
            failure = failure
          )
        }
      } catch (exception: Exception) {
        exception.message?.let {
          tracer.print(enviroment, it)
        }
        httpClient.close()
        failure(getGenericError(exception))
      }
    }
  }

    // Category and product searches: each builds the request URL, runs the request on a
    // background coroutine and hands the response body on to the main dispatcher. On an
    // error the client is closed and the failure callback gets a generic error.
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
        templateType: String? = null
    ) {
        scope.launch(Dispatchers.IO) {
            // A new default HttpClient is created for each search. templateType defaults to null,
            // operator is nullable, and getSearchCategoryProductsUrl takes templateType before
            // operator.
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
                val response = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    // Header names come from the file constants, but the values are the same
                    // credentials the other methods send.
                    header(X_VTEX_API_APPKEY, accessToken)
                    header(X_VTEX_SEGMENT, vtexSegment)
                    header("partnerId", partnerId)
                }.bodyAsText()

                withContext(Dispatchers.Main) {
                    // handleCategoryProductsResult receives the environment, the raw text and the
                    // client on Main and produces the CategoryProducts value.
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
            // Same URL as searchCategoryProducts, but templateType has no default here and must be
            // passed, and a profileData header is added.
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
                // Encoded with the receiver form of encodeBase64ToString, before the request is
                // built.
                val encodedProfileData = profileData.encodeBase64ToString()
                val response = httpClient.get(url) {
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header(X_VTEX_API_APPKEY, accessToken)
                    header(X_VTEX_SEGMENT, vtexSegment)
                    header("partnerId", partnerId)
                    // No JSON Accept header is sent here; the only Accept-Encoding value requested
                    // is application/gzip.
                    header(ACCEPT_ENCODING, APPLICATION_GZIP)
                    header(PROFILE_DATA, encodedProfileData)
                }
                // headers[...] returns null when the header is missing, and toString() turns that
                // into "null", so compressed is false. A value such as "application/gzip" gives
                // true.
                val compressed =
                    response.headers[CONTENT_TYPE_COMPRESSED].toString().contains("gzip")
                val body = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    // The handler receives the compressed flag together with the text read by
                    // bodyAsText, and success still expects CategoryProducts.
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
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            // query, orderBy, desc, page, amount and the nullable link all go into
            // getSearchProductsUrl in this order; desc is a Boolean, not a string.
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
                    // handleProductsResult receives the text and the client on Main and produces
                    // the ProductSearchResult.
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

    fun smartWishList(
        enviroment: Environment,
        document: String,
        documentType: String,
        idDependency: String,
        codeShop: String,
        city: String,
        iAccessTokenBearer: String,
        accessToken: String,
        vtexSegment: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Posts a five-field SmartWishListRequest that includes city, using the shared
            // HttpClients.client.
            val client = HttpClients.client
            val url = smartWishListUrl(enviroment)
            try {
                val body = json.encodeToString(
                    SmartWishListRequest(
                        document,
                        documentType,
                        idDependency,
                        codeShop,
                        city
                    )
                )
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val text = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // On Main the body is logged and the client closed before decoding. Success
                    // needs an empty error list and non-null items; otherwise failure receives
                    // errors, which may be empty.
                    tracer.print(enviroment, text)
                    client.close()
                    val result = json.decodeFromString<SmartWishListResponse>(text)
                    val items = result.items
                    if (result.errors.isEmpty() && items != null) success(items) else failure(result.errors)
                }
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun smartWishListCached(
        enviroment: Environment,
        document: String,
        documentType: String,
        idDependency: String,
        codeShop: String,
        city: String,
        iAccessTokenBearer: String,
        accessToken: String,
        vtexSegment: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Shared decoder for the cached and fresh replies, with the same success rule as
        // smartWishList: errors empty and items not null.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(enviroment, jsonResponse)
            val response = json.decodeFromString<SmartWishListResponse>(jsonResponse)
            val items = response.items
            if (response.errors.isEmpty() && items != null) success(items) else failure(response.errors)
        }

        scope.launch(Dispatchers.IO) {
            val by = OrderType.SMARTWISHLIST
            // Uses HttpClients.cache; the cache type for both fetcher calls is
            // OrderType.SMARTWISHLIST.
            val client = HttpClients.cache
            val url = smartWishListUrl(enviroment)
            val fetcher = CacheFetcher()
            try {
                val body = json.encodeToString(
                    SmartWishListRequest(
                        document,
                        documentType,
                        idDependency,
                        codeShop,
                        city
                    )
                )
                // smartWishListUrl takes only the environment, so the URL is the same for every
                // document and shop; the fetcher is set up with the serialized request body
                // instead of the URL.
                fetcher.setMessageBody(body, cacheSDK)
                // The stored reply is delivered on Main before the POST is sent.
                fetcher.fetch(cacheSDK, by, Dispatchers.Main, scope, sendResponse)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val text = response.bodyAsText()
                // The client is closed once the body is read and before cacheData stores the text
                // and passes it to sendResponse on Main.
                client.close()
                fetcher.cacheData(
                    cacheSDK,
                    by,
                    enviroment,
                    text,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun updateWishList(
        enviroment: Environment,
        updateListRequest: UpdateListRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateWishListResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch (Dispatchers.IO) {
            // Posts an UpdateListRequest with Connection: close through the shared
            // HttpClients.client.
            val client = HttpClients.client
            val url = postUpdateWishListUrl(enviroment)
            try {
                val body = json.encodeToString(updateListRequest)
                val response = client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("Connection", "close")
                    // body is a non-null String, so this let block always runs and the body is
                    // always set.
                    body?.let {
                        setBody(body)
                    }
                }
                val jsonResponse: String = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // updateWishListResult receives the text and the client on Main, passed by
                    // name, and produces the UpdateWishListResponse.
                    updateWishListResult (
                        environment = enviroment,
                        response = jsonResponse,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                client.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    fun wishListProducts(
        environment: Environment,
        wishListId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<WishListProduct>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // Fetches the products of one wish list by id with a GET. A JSON content type is
            // declared, and no segment header is sent.
            val client = HttpClients.client
            val url = wishListProductsUrl(environment, wishListId)
            try {
                val response = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val jsonResponse: String = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    // wishListProductsResult produces the List<WishListProduct> on Main from the
                    // raw text.
                    wishListProductsResult(
                        environment = environment,
                        response = jsonResponse,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(environment, it)
                }
                client.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    fun wishListProductsCached(
        environment: Environment,
        wishListId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<WishListProduct>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Parses a wish list payload (cached or fresh) and hands it to the callbacks
        val sendResponse: (String) -> Unit = { jsonResponse: String ->
            tracer.print(environment, jsonResponse)
            val wishListResponse = json.decodeFromString<WishListResponse>(jsonResponse)
            if (wishListResponse.errors.isEmpty() && wishListResponse.products != null) {
                success(wishListResponse.products)
            } else {
                failure(wishListResponse.errors)
            }
        }

        scope.launch (Dispatchers.IO) {

            // Uses HttpClients.cacheClient with OrderType.WISHLISTPRODUCTS, and the fetcher is set
            // up with the URL in apply.
            val client = HttpClients.cacheClient
            val orderType = OrderType.WISHLISTPRODUCTS
            val url = wishListProductsUrl(environment, wishListId)
            val cacheFetcher = CacheFetcher().apply {
                setup(url, cacheSDK)
            }

            try {
                // load delivers any stored reply on Main before the GET runs.
                cacheFetcher.load(cacheSDK, orderType, Dispatchers.Main, scope, success = sendResponse)
                val response = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val jsonResponse: String = response.bodyAsText()
                client.close()
                // end receives the fresh text after the client is closed and passes it to the same
                // sendResponse on Main.
                cacheFetcher.end(cacheSDK, orderType, environment, jsonResponse, Dispatchers.Main, scope, success = sendResponse)
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(environment, it)
                }
                client.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    fun addProductFavoriteList(
        enviroment: Environment,
        addProductsRequest: AddProductsRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (AddProductsResponse) -> Unit,
        failure: (List<ApiError>) -> Unit
    ) {
        scope.launch(
            context = Dispatchers.IO
        ) {
            // The client comes from ClientHolder.of(Unit). failure here is typed as List<ApiError>
            // but receives getGenericError's result.
            val client = ClientHolder.of(Unit).client
            val url = addProductFavoriteList(enviroment)
            try {
                // Serialized with a serializer looked up by typeOf<AddProductsRequest>().
                val addProductsRequestString =
                    json.encodeToString(
                        json.serializersModule.serializer(typeOf<AddProductsRequest>()),
                        addProductsRequest
                    )
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.setAccept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                // Prebuilt outgoing content carries no body type; anything else is typed as String
                val body: Any = addProductsRequestString
                // body holds a String, so the OutgoingContent test is false and the else branch
                // runs, giving the body a String type info built with createTypeInfo.
                if (body is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val type = typeOf<String>()
                    request.bodyType = createTypeInfo(javaTypeOf(type), String::class, type)
                }
                request.method = HttpMethod.Post
                // RequestStatement runs the builder on the client, and readText gives the raw
                // reply.
                val response = RequestStatement(request, client).execute()
                val responseText = response.readText()
                withContext(Dispatchers.Main) {
                    // On Main, decode errors become a generic failure, and finally closes the
                    // client after either success or failure.
                    try {
                        getTracer().print(environment = enviroment, string = responseText)
                        val result = json.decodeFromString(
                            json.serializersModule.serializer(typeOf<AddProductsResponse>()),
                            responseText
                        ) as AddProductsResponse
                        success(result)
                    } catch (ex: Exception) {
                        failure(getGenericError(ex))
                    } finally {
                        client.close()
                    }
                }
            } catch (ex: Exception) {
                // Errors before the switch to Main are logged through getTracer() when they have a
                // message and reported on IO.
                ex.message?.let { getTracer().print(environment = enviroment, string = it) }
                client.close()
                failure(getGenericError(ex))
            }
        }
    }


    fun getLastCraving(
        enviroment: Environment,
        customerId: String,
        itemsInCart: List<String>,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ApiError>) -> Unit
    ) {
        scope.launch(
            context = Dispatchers.IO
        ) {
            // Posts a LastCravingRequest built from customerId and itemsInCart, with no segment
            // header.
            val client = ClientHolder.of(Unit).client
            val url = getLastCraving(enviroment)
            try {
                val authcraving = LastCravingRequest(customerId, itemsInCart)
                val authString =
                    json.encodeToString(
                        json.serializersModule.serializer(typeOf<LastCravingRequest>()),
                        authcraving
                    )
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.setAccept(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                // Prebuilt outgoing content carries no body type; anything else is typed as String
                val body: Any = authString
                if (body is OutgoingContent) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val type = typeOf<String>()
                    request.bodyType = createTypeInfo(javaTypeOf(type), String::class, type)
                }
                request.method = HttpMethod.Post
                val responseCraving = RequestStatement(request, client).execute()
                val responseCravingRaw = responseCraving.readText()
                withContext(Dispatchers.Main) {
                    try {
                        // The reply must be a JSON array of strings; ["a","b"] decodes to an Array
                        // and reaches success as listOf("a", "b"). Any other shape calls failure,
                        // and finally closes the client.
                        @Suppress("UNCHECKED_CAST")
                        val cravings = json.decodeFromString(
                            json.serializersModule.serializer(typeOf<Array<String>>()),
                            responseCravingRaw
                        ) as Array<String>
                        success(cravings.toList())
                    } catch (ex: Exception) {
                        failure(getGenericError(ex))
                    } finally {
                        client.close()
                    }
                }

            } catch (ex: Exception) {
                println(ex.toString())
                client.close()
                failure(getGenericError(ex))

            }
        }
    }

    fun getWishListItemsGraphql(//Graphql
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        shopperId: String,
        success: (List<WishListItem>) -> Unit,
        failure: (List<ApiError>) -> Unit
    ) {
        scope.launch(
            context = Dispatchers.IO
        ) {
            // Fetches a shopper's wish-list items with a GET to a URL built from shopperId; the
            // request declares a JSON content type but sets no Accept header.
            val client = ClientHolder.of(Unit).client
            val url = getWishListItemsGraphql(enviroment, shopperId)
            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val responseWishList = RequestStatement(request, client).execute()
                val responseWishListRaw = responseWishList.readText()
                withContext(Dispatchers.Main) {
                    try {
                        getTracer().print(environment = enviroment, string = responseWishListRaw)
                        // The reply is logged, then decoded as an array of WishListItem and
                        // converted to a list; a decode error calls failure, and finally closes
                        // the client either way.
                        @Suppress("UNCHECKED_CAST")
                        val wishList = json.decodeFromString(
                            json.serializersModule.serializer(typeOf<Array<WishListItem>>()),
                            responseWishListRaw
                        ) as Array<WishListItem>
                        success(wishList.toList())
                    } catch (ex: Exception) {
                        failure(getGenericError(ex))
                    } finally {
                        client.close()
                    }
                }
            } catch (ex: Exception) {
                println(ex.toString())
                client.close()
                failure(getGenericError(ex))
            }
        }
    }

    /**
     * Creates a CacheSDK from the given config and replaces any earlier instance. The cached
     * methods read cacheSDK when they run, so calls made before this one pass null to
     * CacheFetcher.
     */
    fun setupCache(databaseDriverFactory: CacheConfig) {
        this.cacheSDK = CacheSDK(databaseDriverFactory)
    }
}
