package repository.catalog

import unnamed.BaseRepository
import unnamed.CatalogService
import unnamed.ClientProvider
import unnamed.Department
import unnamed.DepartmentFacets
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.HttpCall
import io.ktor.http.HttpMethod
import unnamed.MediaTypes
import unnamed.Product
import unnamed.RequestBuilder
import unnamed.ServiceError
import io.ktor.http.contentType
import io.ktor.client.request.header
import kotlinx.coroutines.launch
import unnamed.read
import io.ktor.client.request.url
import kotlinx.coroutines.withContext

/**
 * Each call runs its request in a coroutine on the IO dispatcher and reports back only through the
 * success and failure callbacks.
 */
class CatalogRepository: BaseRepository(), CatalogService {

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
            val client = ClientProvider.of(Unit).client
            // Built before the try, so an exception from building the URL never reaches failure.
            // The department is lowercased here but passed as given for products.
            val departmentFacetsUrl = getDepartmentFacetsUrl(enviroment,department.toLowerCase())
            try {
                val request = RequestBuilder().apply {
                    url(departmentFacetsUrl)
                    contentType(MediaTypes.Application.Json)
                    // Only the first token gets the "Bearer " prefix; accessToken is sent as is in
                    // AuthorizationAPP.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val httpCall = HttpCall(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.read()

                // Results are processed on the main dispatcher, so the callbacks reached through
                // processDepartmentFacets run there.
                withContext(Dispatchers.Main){
                    processDepartmentFacets(result,client,success,failure)
                }
            } catch (e: Exception) {
                println(e.toString())
                // The client is closed here only on errors; on the normal path it is handed to
                // processDepartmentFacets instead.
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
            val client = ClientProvider.of(Unit).client
            // The from, to and orderBy values go into the URL unchanged.
            val departmentProductsUrl = getDepartmentProductsUrl(enviroment,department,from,to, orderBy)
            try {
                val request = RequestBuilder().apply {
                    url(departmentProductsUrl)
                    contentType(MediaTypes.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val httpCall = HttpCall(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.read()

                withContext(Dispatchers.Main){
                    // Unlike the other two calls, this one also passes the raw httpResponse to its
                    // processor.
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
            val client = ClientProvider.of(Unit).client
            val departmentUrl = getDepartmentsUrl(enviroment, levels)

            try {
                val request = RequestBuilder().apply {
                    url(departmentUrl)
                    contentType(MediaTypes.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("vtex-segment", vtexSegment)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val httpCall = HttpCall(request, client)
                val httpResponse = httpCall.execute()
                val result = httpResponse.read()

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
}
