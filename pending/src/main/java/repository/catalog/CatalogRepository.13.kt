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
import kotlinx.serialization.decodeFromString
import unnamed.BaseRepository
import unnamed.CachedWishList
import unnamed.CacheFetcher
import unnamed.CatalogService
import unnamed.Environment
import unnamed.HttpClients
import unnamed.OrderType
import unnamed.ServiceError
import unnamed.WishList
import unnamed.WishListProducts
import unnamed.WishListsResponse

internal class CatalogRepository : BaseRepository(), CatalogService {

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
      val httpClient: HttpClient = HttpClients.client
      val url = getWishListsUrl(enviroment, value, page)

      try {

        val response = httpClient.get(url) {
          accept(ContentType.Application.Json)
          // Only the first token gets the "Bearer " prefix. AuthorizationAPP and partnerId are
          // sent as given.
          header("authorization", "Bearer $iAccessTokenBearer")
          header("AuthorizationAPP", accessToken)
          header("partnerId", partnerId)
        }

        val data = response.bodyAsText()
        // The body is parsed and handed to the callbacks on Dispatchers.Default, not on the IO
        // thread.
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
        // The message is traced only when there is one. The caller always gets a generic error
        // list.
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
    val sendResponse: (jsonResponse: String, hasCache: Boolean) -> Unit = sendResponse@{ jsonResponse, hasCache ->
        enviroment.let {
          tracer.print(it, jsonResponse)
        }
        // Malformed JSON throws here, inside the callback, and this lambda does not catch it.
        val response = json.decodeFromString<WishListsResponse>(jsonResponse)

      val wishList = response.wishList

      // Any reported error means failure, even when a wish list was decoded. A null wish list with
      // no errors calls failure with an empty list.
      if (response.errors.isNotEmpty() || wishList == null){
        return@sendResponse failure(response.errors)
      }else{
        success(CachedWishList(wishList, hasCache))
      }
    }

    scope.launch(Dispatchers.IO) {
      // This uses the cache client, unlike the other two requests, which use HttpClients.client.
      val httpClient: HttpClient = HttpClients.cacheClient
      val url = getWishListsUrl(enviroment, value, page)

      val cacheFetcher = CacheFetcher()
      cacheFetcher.setup(url, cacheSDK)

      try {

        // sendResponse goes to both runCacheFetch and fetch, and the hasCache flag it forwards is
        // what sets their results apart. This call runs before the network request starts.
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
      val httpClient: HttpClient = HttpClients.client
      val url = getWishListProductsUrl(enviroment, id, amount, page)

      try {

        val response = httpClient.get(url) {
          accept(ContentType.Application.Json)
          header("authorization", "Bearer $iAccessTokenBearer")
          header("AuthorizationAPP", accessToken)
          header("partnerId", partnerId)
          // This request is the only one that sends the vtex-segment header.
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
}
