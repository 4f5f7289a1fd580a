package repository.catalog

import kotlin.reflect.typeOf
import unnamed.AppDispatchers
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.CacheType
import unnamed.CatalogService
import unnamed.Environment
import unnamed.HttpCall
import unnamed.HttpClients
import unnamed.MediaTypes
import unnamed.Product
import unnamed.ProductFavoriteResponse
import unnamed.ProductsDetailResponse
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.ServiceError
import io.ktor.client.request.accept
import io.ktor.http.contentType
import io.ktor.client.request.header
import kotlinx.coroutines.launch
import io.ktor.client.statement.readText
import unnamed.serializerFor
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import kotlinx.coroutines.withContext

class CatalogRepository : BaseRepository(), CatalogService {

    /**
     * Results go only to the callbacks; the request runs on the background dispatcher.
     */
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

        val cacheCallback: (response: String) -> Unit = { jsonResponse ->

            getTracer().print(enviroment, jsonResponse)

            val response = json.decode(serializerFor(json.module, typeOf<ProductsDetailResponse>()), jsonResponse)

            if (response.error.isNotEmpty() || response.catalogResult == null) {
                failure(response.error)
            } else {
                success(response.catalogResult)
            }
        }

        scope.launch(AppDispatchers.background) {
            val type = CacheType.PRODUCTSDETAILS
            val conexao = HttpClients.cachedClient
            val url = getProductsDetailUrl(enviroment)
            val cacheFetcher = CacheFetcher()

            try {
                val resposta: String

                // This JSON is both the request body and part of the cache key, so the same
                // products in a different order get a different key.
                val body = json.encode(serializerFor(json.module, typeOf<List<String>>()), products)

                // The cache key combines the requested products and the segment
                cacheFetcher.setKey("$body-$vtexSegment", cacheSDK)
                // The same callback goes to readCache here and to saveResponse below, so success
                // or failure can run once for the cached copy and again for the fresh response.
                cacheFetcher.readCache(cacheSDK, type, AppDispatchers.io, scope, cacheCallback)

                val request = RequestBuilder()
                request.url(url)
                request.contentType(MediaTypes.Application.json)
                request.accept(MediaTypes.Application.json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.setBody(body)
                request.method = RequestMethod.post

                resposta = HttpCall(request, conexao).execute().readText()

                conexao.close()

                cacheFetcher.saveResponse(cacheSDK, type, enviroment, resposta, AppDispatchers.io, scope, cacheCallback)

            } catch (e: Exception) {
                println("$e")
                // If saving fails after the close above, the connection is closed a second time
                // here.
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

        scope.launch(AppDispatchers.background) {
            val conexao = HttpClients.client
            val url = getProductFavoriteList(enviroment, shopperId, from, to)

            try {
                val request = RequestBuilder()
                request.url(url)
                request.accept(MediaTypes.Application.json)
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("vtex-segment", vtexSegment)
                request.header("partnerId", partnerId)
                request.method = RequestMethod.get

                val resposta: String = HttpCall(request, conexao).execute().readText()

                // Decoding errors are caught here, so they are reported once and never reach the
                // outer catch.
                withContext(AppDispatchers.io) {
                    getTracer().print(enviroment, resposta)
                    conexao.close()
                    try {
                        // An exception thrown by success itself is caught below and also reported
                        // through failure.
                        success(json.decode(serializerFor(json.module, typeOf<ProductFavoriteResponse>()), resposta))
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
}
