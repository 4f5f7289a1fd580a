package repository.catalog

import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.CoroutineResultHelper
import unnamed.DispatchConditionsRequest
import unnamed.DispatchConditionsResponse
import unnamed.Environment
import unnamed.Facet
import unnamed.Filters
import unnamed.ServiceError
import unnamed.ql

/**
 * Each call launches on scope and returns at once. Its result arrives only through the success or
 * failure callback.
 */
class CatalogRepository: BaseRepository(), CatalogService{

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
        scope.launch(ql.b) {
            val client = CoroutineResultHelper.current.client
            val url = getDispatchConditionsUrl(enviroment)
            try {
                val body = DispatchConditionsRequest(
                    isDelivery,
                    skuId,
                    quantity,
                    sellerId,
                    geoCoordinates
                )

                // The request is serialized to a string with the repository's json. The content
                // type below labels that string as JSON.
                val jsonBody = json.encodeToString(body)

                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // The token is passed bare and the Bearer prefix is added here, so callers
                    // must not include it.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("partnerId", partnerId)
                    setBody(jsonBody)
                }

                val bodyText = response.bodyAsText()

                // Decoding happens inside this block, so a body that does not match
                // DispatchConditionsResponse throws here. The catch below then reports it through
                // failure instead of success.
                withContext(ql.a) {
                    val dispatchConditionsResults = json.decodeFromString<DispatchConditionsResponse>(bodyText)
                    success(dispatchConditionsResults)
                }
            } catch (e: Exception) {
                // A null exception message skips tracing, but failure is still reported.
                e.message?.let { getTracer().print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * The facet URL is built from fulltext, link, map and filter. Only the headers carry the
     * credentials, segment and partner.
     */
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
        scope.launch(ql.b) {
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

                // A body that does not decode as a list of Facet throws here and ends in failure.
                withContext(ql.a) {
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

    /**
     * The URL is built from the department, category, subcategory, brand and link values. Its
     * headers match getFacets.
     */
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
        scope.launch(ql.b) {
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

                // A body that does not decode as Filters throws here and ends in failure.
                withContext(ql.a) {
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

}
