package repository.catalog

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseRepository
import unnamed.BrandFacetsResponse
import unnamed.CatalogService
import unnamed.CategoryFacetsResponse
import unnamed.Environment
import unnamed.HttpClientProvider
import unnamed.Product
import unnamed.ServiceError
import unnamed.an3
import unnamed.co3
import unnamed.fx0
import unnamed.ho3
import unnamed.ql
import unnamed.qn3
import unnamed.s78
import unnamed.y63

// Repository that loads catalog brand and category facets and brand products.
// Each call runs a coroutine that sends a GET request, reads the response body,
// and reports the result or the error through callbacks.
class CatalogRepository: BaseRepository(), CatalogService {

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
        // Each call builds its own client. The catch below closes it on error. On success it is
        // passed to the handler and is not closed here.
        scope.launch(ql.b) {
            val httpClient = HttpClientProvider().build()
            val brandFacetsUrl = getBrandFacetsUrl(enviroment, brand)

            try {
                val requestBuilder = qn3()
                y63.N(requestBuilder, brandFacetsUrl)
                // JSON content type
                s78.b(requestBuilder, fx0.a.b)
                // The "Bearer " prefix is added here, so iAccessTokenBearer must be the bare
                // token. Any scheme already in it would be sent twice.
                s78.k(requestBuilder, "authorization", "Bearer $iAccessTokenBearer")
                s78.k(requestBuilder, "AuthorizationAPP", accessToken)
                s78.k(requestBuilder, "vtex-segment", vtexSegment)
                s78.k(requestBuilder, "partnerId", partnerId)
                // GET method
                requestBuilder.d(an3.c)
                val response = ho3(requestBuilder, httpClient).b()
                val brandFacetsData = co3.b(response)
                // This try also covers the handler. An exception thrown by the handler, or by a
                // callback it calls, is caught below and reported through failure.
                withContext(ql.a) {
                    handleBrandFacets(enviroment, brandFacetsData, httpClient, success, failure)
                }

            } catch (e: Exception) {
                println(e.toString())
                // Any error from building the URL request, sending it, reading the body or
                // handling the result reaches this point as a generic error list.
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
        scope.launch(ql.b) {

            val httpClient = HttpClientProvider().build()
            // from and to are passed to the URL builder unchanged, with no range check here.
            val brandsUrl = getBrandProductsUrl(enviroment, brand, from, to, orderBy)
            try {
                val requestBuilder = qn3()
                y63.N(requestBuilder, brandsUrl)
                // JSON content type
                s78.b(requestBuilder, fx0.a.b)
                s78.k(requestBuilder, "authorization", "Bearer $iAccessTokenBearer")
                s78.k(requestBuilder, "AuthorizationAPP", accessToken)
                s78.k(requestBuilder, "vtex-segment", vtexSegment)
                s78.k(requestBuilder, "partnerId", partnerId)
                // GET method
                requestBuilder.d(an3.c)
                val response = ho3(requestBuilder, httpClient).b()

                // The tracer is taken and printed before the body is read, so it is logged even
                // when reading the body fails.
                val tracer = co3.d(response).a().toString()
                getTracer().print(enviroment, tracer)
                val productsListData = co3.b(response)

                withContext(ql.a) {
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
        scope.launch(ql.b) {
            val httpClient = HttpClientProvider().build()
            // Department and category are lowercased, so "Shoes" becomes "shoes". The link is
            // passed as given and may be null.
            val brandsUrl = getCategoryFacetsUrl(
                enviroment, department.toLowerCase(), category.toLowerCase(), link
            )

            try {

                val requestBuilder = qn3()
                y63.N(requestBuilder, brandsUrl)
                // JSON content type
                s78.b(requestBuilder, fx0.a.b)
                s78.k(requestBuilder, "authorization", "Bearer $iAccessTokenBearer")
                s78.k(requestBuilder, "AuthorizationAPP", accessToken)
                s78.k(requestBuilder, "vtex-segment", vtexSegment)
                s78.k(requestBuilder, "partnerId", partnerId)
                // GET method
                requestBuilder.d(an3.c)
                val response = ho3(requestBuilder, httpClient).b()

                val categoryFacetsData = co3.b(response)

                withContext(ql.a) {
                    handleCategoryFacets(enviroment, categoryFacetsData, httpClient, success, failure)
                }

            } catch (e: Exception) {
                println(e.toString())
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }
}
