/*
 * Fetches search data from one remote API over Ktor: most-wanted terms, product suggestions,
 * search suggestions and a paged product list. Each callback method builds its URL from
 * getApiSearch plus an endpoint path and creates its own HttpClient on the IO dispatcher. It sends
 * the bearer, AuthorizationAPP and partnerId headers, then moves to the main thread to trace the
 * body, decode it and call success or failure. Transport and decoding exceptions become one
 * generic ServiceError. fetchProducts instead reads its inputs from mutable fields that must be
 * set before the call, and it publishes its results through LiveData.
 */
package repository.search

import androidx.lifecycle.MutableLiveData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.tracer.TracerLogs
import unnamed.BaseRepository
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.HeaderUtils
import unnamed.MediaTypes
import unnamed.MostWantedResponse
import unnamed.ProductSuggestionsRequest
import unnamed.ProductSuggestionsResponse
import unnamed.ProductSuggestionsResult
import unnamed.SearchService
import unnamed.SearchSuggestionRequest
import unnamed.SearchSuggestionsResponse
import unnamed.ServiceError

class SearchRepository : BaseRepository(), SearchService {
    /**
     * The tracer receives raw response bodies and exception messages. It is a public var, so it
     * can be replaced before any call is made.
     */
    var tracer = TracerLogs()

    /**
     * Wraps any exception as a list holding one ServiceError with code "1" and a Spanish
     * connection-error message. A null exception message shows up as the text "null" through the
     * string template.
     */
    private fun getGenericError(exception: Exception): MutableList<ServiceError> {
        val list = mutableListOf<ServiceError>()
        for (index in 0..0) {
            val message = "Ha ocurrido un error con la conexión: ${exception.message}"
            val error = ServiceError(code = "1", message = message)
            list.add(error)
        }
        return list
    }

    /**
     * A null text is encoded as an empty string. URLEncoder uses form encoding, so "red shoes"
     * becomes "red+shoes" and "&" becomes "%26".
     */
    private fun encodeQuery(text: String?): String = java.net.URLEncoder.encode(text ?: "", "UTF-8")

    /**
     * Joins the base URL and the version path with no separator. Because every path starts with
     * "/", a baseUrl that ends in a slash would give a double slash. Environments not listed fall
     * to the else branch.
     */
    override fun getApiSearch(enviromentConfig: Environment): String {
        val baseURL = enviromentConfig.baseUrl
        // CERTI and STAGING share one path; every other environment takes the production path.
        var path = when (enviromentConfig) {
            Environment.QA -> "/app/v1/QSFPGBPFGXUK"
            Environment.CERTI, Environment.STAGING -> "/app/v1/JFIBWKNTJQWE"
            Environment.PROD -> "/app/v1/MJPJXTDTZU"
            else -> "/app/v1/MJPJXTDTZU"
        }
        return baseURL + path
    }

    fun getMostWanted(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Each call creates its own HttpClient, which is closed on both the normal path and the
        // exception path.
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            val urlString = getMostWantedUrl(enviromentConfig = enviroment)
            try {
                val request = HttpRequestBuilder().apply {
                    setUrl(urlString)
                    HeaderUtils.addBaseHeaders(this, ContentType.Application.Json)
                    this.header("authorization", "Bearer $iAccessTokenBearer")
                    this.header("AuthorizationAPP", accessToken)
                    this.header("partnerId", partnerId)
                    mediaType = MediaTypes.JSON_UTF8
                }
                // No status code is checked here. Whether the call counts as success depends only
                // on the decoded errors list.
                val response = HttpStatement(request, httpClient).execute()
                val body = response.bodyAsText()
                // Tracing, decoding and the callbacks run on the main thread. A decoding exception
                // raised inside this block is still caught below and reported as a generic error.
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, body)
                    val mostWanted: MostWantedResponse =
                        json.decodeFromString<MostWantedResponse>(body)
                    httpClient.close()
                    // An empty errors list sends the items to success. Any entry sends the whole
                    // errors list to failure instead.
                    if (mostWanted.errors.isEmpty()) {
                        success(mostWanted.items)
                    } else {
                        failure(mostWanted.errors)
                    }
                }
            } catch (error: Exception) {
                // Only a non-null message is passed to the tracer.
                error.message?.let {
                    tracer.print(enviroment, it)
                }
                httpClient.close()
                // This failure path calls back on the main thread, like the success path.
                withContext(Dispatchers.Main) {
                    failure(getGenericError(error))
                }
            }
        }
    }

    /**
     * For example, PROD yields baseUrl + "/app/v1/MJPJXTDTZU/MostWanted".
     */
    fun getMostWantedUrl(enviromentConfig: Environment): String {
        val userPath = "/MostWanted"
        val baseURL = getApiSearch(enviromentConfig)
        return baseURL + userPath
    }


    fun getProductSuggestionUrl(
        enviromentConfig: Environment,
        term: String?,
        key: String?,
        value: String?
    ): String {
        val configPath = "/ProductSuggestions"
        val baseURL = getApiSearch(enviromentConfig)
        // There are three query shapes. With term "tv", key "brand" and value null, the query is
        // "?term=tv&key=brand". A value given without a key is dropped, so the query becomes
        // "?term=tv".
        return when {
            key != null -> when (value) {
                // The term, key and value are URL-encoded. A null term is sent empty.
                null -> baseURL + configPath + "?term=${encodeQuery(term)}&key=${encodeQuery(key)}"
                else -> baseURL + configPath + "?term=${encodeQuery(term)}&key=${encodeQuery(key)}&value=${encodeQuery(value)}"
            }
            else -> baseURL + configPath + "?term=${encodeQuery(term)}"
        }
    }

    fun getProductSuggestions(
        enviroment: Environment,
        productSuggestionsRequest: ProductSuggestionsRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (ProductSuggestionsResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            // The term, key and value are taken from the request object. Its partnerId goes into a
            // header instead.
            val urlString = getProductSuggestionUrl(
                enviromentConfig = enviroment,
                term = productSuggestionsRequest.term,
                key = productSuggestionsRequest.key,
                value = productSuggestionsRequest.value
            )
            try {
                val request = HttpRequestBuilder().apply {
                    setUrl(urlString)
                    HeaderUtils.addBaseHeaders(this, ContentType.Application.Json)
                    this.header("authorization", "Bearer $iAccessTokenBearer")
                    this.header("AuthorizationAPP", accessToken)
                    // Here partnerId comes from the request object, while getMostWanted takes it
                    // as a separate parameter.
                    this.header("partnerId", productSuggestionsRequest.partnerId)
                    mediaType = MediaTypes.JSON_UTF8
                }
                val response = HttpStatement(request, httpClient).execute()
                val body = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, body)
                    val result = json.decodeFromString<ProductSuggestionsResponse>(body)

                    httpClient.close()

                    // On success the callback receives the response's result field, not the whole
                    // response.
                    if (result.errors.isEmpty()) {
                        success(result.result)
                    } else {
                        failure(result.errors)
                    }
                }
            } catch (error: Exception) {
                error.message?.let {
                    tracer.print(enviroment, it)
                }
                httpClient.close()
                withContext(Dispatchers.Main) {
                    failure(getGenericError(error))
                }
            }
        }
    }



    fun getSearchSuggestions(
        enviroment: Environment,
        searchSuggestionRequest: SearchSuggestionRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient = HttpClient()
            // Only the request's term goes into the URL. Its partnerId is sent as a header.
            val url = getSearchSuggestionsUrl(
                enviroment,
                searchSuggestionRequest.term
            )
            try {
                val request = HttpRequestBuilder().apply {
                    setUrl(url)
                    HeaderUtils.addBaseHeaders(this, ContentType.Application.Json)
                    this.header("authorization", "Bearer $iAccessTokenBearer")
                    this.header("AuthorizationAPP", accessToken)
                    this.header("partnerId", searchSuggestionRequest.partnerId)
                    mediaType = MediaTypes.JSON_UTF8
                }
                val response = HttpStatement(request, httpClient).execute()
                val body = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, body)
                    val searchSuggestionsResponse: SearchSuggestionsResponse =
                        json.decodeFromString<SearchSuggestionsResponse>(body)
                    httpClient.close()
                    if (searchSuggestionsResponse.errors.isEmpty()) {
                        success(searchSuggestionsResponse.suggestions)
                    } else {
                        failure(searchSuggestionsResponse.errors)
                    }
                }
            } catch (error: Exception) {
                // Unlike the other two calls, this catch does not pass the exception message to
                // the tracer.
                httpClient.close()
                withContext(Dispatchers.Main) {
                    failure(getGenericError(error))
                }
            }
        }
    }

    /**
     * For example, term "a&b" gives "/SearchSuggestions?term=a%26b" after the base URL.
     */
    fun getSearchSuggestionsUrl(enviromentConfig: Environment, term: String): String {
        val configPath = "/SearchSuggestions"
        val baseURL = getApiSearch(enviromentConfig)
        // The term is URL-encoded, so reserved characters in it stay inside the term value.
        return baseURL + configPath + "?term=${encodeQuery(term)}"
    }




    // The products search of the food home's offers carousel: the page (fromIndex..toIndex) of the
    // products under link and map, asked with the tokens set by the caller.
    var fromIndex = 0
    /**
     * With the defaults, the request carries "_from=0&_to=19&page=0". fetchProducts sends these
     * values unchanged, so the caller must update them to fetch another page.
     */
    var toIndex = 19
    var pageNumber = 0
    /**
     * A null token is sent as an empty header value, not left out.
     */
    var iaccessToken: String? = null
    var accessToken: String? = null
    var sessionToken: String? = null
    var profileId: String? = null
    var link = ""
    var map = ""
    /**
     * isLoading is true while fetchProducts runs. It is reset to false after every outcome,
     * including failure.
     */
    val isLoading = MutableLiveData<Boolean>()
    val products = MutableLiveData<List<unnamed.Product>>()
    /** Whether the last search found products (the food home shows its offers carousel then). */
    val hasCarouselProducts = MutableLiveData<Boolean>()

    /**
     * Runs on the caller's dispatcher. postValue is used because it updates LiveData from any
     * thread. The target is always PROD, and the partnerId header is fixed.
     */
    suspend fun fetchProducts() {
        isLoading.postValue(true)
        val httpClient = HttpClient()
        try {
            val request = HttpRequestBuilder().apply {
                // link and map are form-encoded the same way as encodeQuery does, so an empty link
                // is sent as "link=".
                setUrl(getApiSearch(Environment.PROD) + "/SearchProducts?link=" + java.net.URLEncoder.encode(link, "UTF-8") +
                    "&map=" + java.net.URLEncoder.encode(map, "UTF-8") + "&_from=$fromIndex&_to=$toIndex&page=$pageNumber")
                HeaderUtils.addBaseHeaders(this, ContentType.Application.Json)
                this.header("authorization", "Bearer ${iaccessToken ?: ""}")
                this.header("AuthorizationAPP", accessToken ?: "")
                this.header("sessionToken", sessionToken ?: "")
                this.header("partnerId", "exito")
                mediaType = MediaTypes.JSON_UTF8
            }
            val body = HttpStatement(request, httpClient).execute().bodyAsText()
            // If the body is not a JSON object or has no "products" key, found is null and the
            // list is empty, with no error raised.
            val found = json.parseToJsonElement(body).let { it as? kotlinx.serialization.json.JsonObject }?.get("products")
            // If "products" is present but does not match the Product shape, decoding throws and
            // the catch below publishes empty results.
            val list = found?.let { json.decodeFromJsonElement(kotlinx.serialization.builtins.ListSerializer(unnamed.Product.serializer()), it) } ?: emptyList()
            products.postValue(list)
            hasCarouselProducts.postValue(list.isNotEmpty())
        } catch (error: Exception) {
            error.message?.let { tracer.print(Environment.PROD, it) }
            products.postValue(emptyList())
            hasCarouselProducts.postValue(false)
        } finally {
            httpClient.close()
            isLoading.postValue(false)
        }
    }
}
