package repository.catalog

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseRepository
import unnamed.CatalogService
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.FacetsResponse
import unnamed.HeaderUtils
import unnamed.HttpCall
import io.ktor.client.HttpClient
import unnamed.MediaTypes
import unnamed.Product
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.RequestUrlUtils
import unnamed.ResponseBodyReader
import unnamed.ServiceError

class CatalogRepository : BaseRepository(), CatalogService {
    fun getSubCategoryFacets(enviroment : Environment, department: String, category: String, subCategory: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (facets: FacetsResponse) -> Unit, failure: (error: List<ServiceError>) -> Unit, link: String?) {
        // Work runs on the IO dispatcher, so callers get no result back and must rely on the
        // success or failure callback.
        scope.launch(Dispatchers.IO){
            val httpClient =  HttpClient()
            // Path segments are lowercased before the URL is built, so callers may pass any letter
            // case.
            val url = getSubCategoryFacetsUrl(enviroment,department.lowercase(), category.lowercase(), subCategory.lowercase(), link)
            try {
                val request = RequestBuilder()
                RequestUrlUtils.url(request, url)
                HeaderUtils.contentType(request, MediaTypes.Application.JSON)
                HeaderUtils.header(request, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(request, "AuthorizationAPP", accessToken)
                HeaderUtils.header(request, "vtex-segment", vtexSegment)
                HeaderUtils.header(request, "partnerId", partnerId)
                request.method = RequestMethod.GET
                // A fresh client is created per call; on the success path it is handed to the
                // handler, and only the catch branch closes it here.
                val response = HttpCall(request, httpClient).execute()

                val responseBody = ResponseBodyReader.read(response)

                // Response handling and its success callback run on the Main dispatcher.
                withContext(Dispatchers.Main) {
                    handleFacetsResponse(enviroment,responseBody, response, httpClient, success, failure)
                }
            }catch (e:Exception){
                // This also catches exceptions thrown by the handler or the success callback, so
                // failure can run after success. It runs on the IO dispatcher, not Main.
                println(e.toString())
                httpClient.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getSubCategoryProducts(enviroment : Environment, department: String, category: String, subCategory: String, from: Int, to: Int, orderBy: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (products: List<Product>) -> Unit, failure: (error: List<ServiceError>) -> Unit, link: String?) {

        // Same flow as the facets request, with from, to and orderBy added to the URL for paging
        // and sorting.
        scope.launch(Dispatchers.IO){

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
                val request = RequestBuilder()
                RequestUrlUtils.url(request, url)
                HeaderUtils.contentType(request, MediaTypes.Application.JSON)
                HeaderUtils.header(request, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(request, "AuthorizationAPP", accessToken)
                HeaderUtils.header(request, "vtex-segment", vtexSegment)
                HeaderUtils.header(request, "partnerId", partnerId)
                request.method = RequestMethod.GET
                val response = HttpCall(request, httpClient).execute()

                val responseBody = ResponseBodyReader.read(response)
                withContext(Dispatchers.Main) {
                    handleProductsResponse(enviroment,responseBody, response, httpClient, success, failure)
                }
            }catch (e:Exception){
                println(e.toString())
                failure(getGenericError(e))
                httpClient.close()
            }

        }

    }

}
