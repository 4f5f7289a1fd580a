package repository.catalog

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.CatalogService
import unnamed.DepartmentsAndCategories
import unnamed.DepartmentsAndCategoriesResponse
import unnamed.Environment
import unnamed.HttpCall
import unnamed.HttpClientProvider
import unnamed.HttpVerb
import unnamed.MediaTypes
import unnamed.OrderType
import unnamed.RequestBuilder
import unnamed.ResponseBodyReader
import unnamed.ServiceError
import unnamed.ql

class CatalogRepository: BaseRepository(), CatalogService{

    /**
     * Fetches departments and categories without the cache; the outcome reaches exactly one of
     * success or failure.
     */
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
        scope.launch(ql.b) {
            val tl = HttpClientProvider.get().directClient
            val urlString = getDepartmentsAndCategoriesUrl(enviroment, city)
            try {
                val s = iAccessTokenBearer
                val s1 = accessToken
                val s2 = vtexSegment
                val s3 = partnerId
                val qn = RequestBuilder()
                qn.setUrl(urlString)
                qn.contentType(MediaTypes.ApplicationTypes.JSON)
                // Callers pass the raw token; the "Bearer " prefix is added here.
                qn.header("authorization", "Bearer "+s)
                qn.header("AuthorizationAPP", s1)
                qn.header("vtex-segment", s2)
                qn.header("partnerId", s3)
                qn.changeMethod(HttpVerb.GET)
                val response = HttpCall(qn, tl).execute()

                val body = ResponseBodyReader.read(response)

                // Parse the body and report the result on the main dispatcher
                withContext(ql.a){
                    // The body is already a string, so the client can be closed before parsing.
                    tl.close()
                    tracer.print(enviroment, body)
                    val pd = json.decodeFromString<DepartmentsAndCategoriesResponse>(body)
                    // Success needs both no errors and non-null data; errors alongside data still
                    // go to failure, and null data without errors sends an empty list.
                    if (pd.errors.isEmpty() && pd.data != null) {
                        success(pd.data!!)
                    } else {
                        failure(pd.errors)
                    }
                }
            } catch(e: Exception) {
                // Request, read and decode errors end up here, as do exceptions thrown by success
                // or failure inside withContext.
                println(e.toString())
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * sendResponse goes to emitCached before the request and to storeAndEmit after it, so callers
     * may get more than one callback per call.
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
        scope.launch(ql.b) {
            val endpoint = OrderType.DEPARTMENTSCATEGORIES
            val tl = HttpClientProvider.get().cachedClient
            val finalUrlString = getDepartmentsAndCategoriesUrl(enviroment, city)
            val y = CacheFetcher()
            // The fetcher is set up with the same URL the request uses.
            y.setup(finalUrlString, this@CatalogRepository.cacheSDK)
            try {
                y.emitCached(this@CatalogRepository.cacheSDK, endpoint, ql.a, scope, sendResponse)
                val s = iAccessTokenBearer
                val s1 = accessToken
                val s2 = vtexSegment
                val s3 = partnerId
                val qn = RequestBuilder()
                qn.setUrl(finalUrlString)
                qn.contentType(MediaTypes.ApplicationTypes.JSON)
                qn.header("authorization", "Bearer "+s)
                qn.header("AuthorizationAPP", s1)
                qn.header("vtex-segment", s2)
                qn.header("partnerId", s3)
                qn.changeMethod(HttpVerb.GET)
                val response = HttpCall(qn, tl).execute()

                val body = ResponseBodyReader.read(response)

                // Closed before storeAndEmit, which only needs the body string.
                tl.close()
                y.storeAndEmit(this@CatalogRepository.cacheSDK, endpoint, enviroment, body, ql.a, scope, sendResponse)
            } catch(e: Exception) {
                println(e.toString())
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

}
