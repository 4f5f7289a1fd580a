package repository.catalog

import unnamed.AddProductsRequest
import unnamed.AddProductsResponse
import unnamed.ApiError
import unnamed.AppDispatchers
import unnamed.BaseRepository
import unnamed.CatalogDataSource
import unnamed.ClientHolder
import unnamed.Environment
import unnamed.LastCravingRequest
import unnamed.MediaType
import unnamed.OutgoingBody
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.RequestStatement
import unnamed.Toolkit
import unnamed.TypeResolver
import com.syverio.appcompania.models.fashion.WishListItem
import unnamed.addHeader
import unnamed.createTypeInfo
import unnamed.javaTypeOf
import io.ktor.client.statement.readText
import unnamed.setAccept
import unnamed.setContentType
import unnamed.setUrl

class CatalogRepository : BaseRepository(), CatalogDataSource {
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
        Toolkit.launch(
            scope,
            context = AppDispatchers.background
        ) {
            // The client is obtained before the try so both catch paths can close it. An exception
            // thrown here or from the URL builder on the next line is not caught and never reaches
            // failure.
            val client = ClientHolder.of(Unit).client
            val url = addProductFavoriteList(enviroment)
            try {
                val addProductsRequestString =
                    json.encode(
                        Toolkit.serializerFor(json.module, TypeResolver.typeOf(AddProductsRequest::class.java)),
                        addProductsRequest
                    )
                val request = RequestBuilder()
                request.setUrl(url)
                request.setContentType(MediaType.Application.Json)
                request.setAccept(MediaType.Application.Json)
                request.addHeader("authorization", "Bearer $iAccessTokenBearer")
                request.addHeader("AuthorizationAPP", accessToken)
                request.addHeader("vtex-segment", vtexSegment)
                request.addHeader("partnerId", partnerId)
                // Prebuilt outgoing content carries no body type; anything else is typed as String
                val body: Any = addProductsRequestString
                if (body is OutgoingBody) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val type = TypeResolver.typeOf(String::class.java)
                    request.bodyType = createTypeInfo(javaTypeOf(type), TypeResolver.kotlinClass(String::class.java), type)
                }
                request.method = RequestMethod.Post
                val response = RequestStatement(request, client).execute()
                // The whole body is read here on the background dispatcher. The response status is
                // not checked in this method, so any body that does not decode as
                // AddProductsResponse ends in failure.
                val responseText = response.readText()
                // Decoding and the callbacks run on the main dispatcher. The client is closed in
                // the finally block only after the response text has been read.
                Toolkit.withContext(AppDispatchers.main) {
                    try {
                        getTracer().print(environment = enviroment, value = responseText)
                        val result = json.decode(
                            Toolkit.serializerFor(json.module, TypeResolver.typeOf(AddProductsResponse::class.java)),
                            responseText
                        ) as AddProductsResponse
                        // An exception thrown from success is caught below, so failure can be
                        // called after success.
                        success(result)
                    } catch (ex: Exception) {
                        failure(getGenericError(ex))
                    } finally {
                        client.close()
                    }
                }
            } catch (ex: Exception) {
                // Only a non-null message is traced.
                ex.message?.let { getTracer().print(environment = enviroment, value = it) }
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
        Toolkit.launch(
            scope,
            context = AppDispatchers.background
        ) {
            val client = ClientHolder.of(Unit).client
            val url = getLastCraving(enviroment)
            try {
                // customerId and itemsInCart are sent as-is. An empty cart list is still posted.
                val authcraving = LastCravingRequest(customerId, itemsInCart)
                val authString =
                    json.encode(
                        Toolkit.serializerFor(json.module, TypeResolver.typeOf(LastCravingRequest::class.java)),
                        authcraving
                    )
                val request = RequestBuilder()
                request.setUrl(url)
                request.setContentType(MediaType.Application.Json)
                request.setAccept(MediaType.Application.Json)
                request.addHeader("authorization", "Bearer $iAccessTokenBearer")
                request.addHeader("AuthorizationAPP", accessToken)
                request.addHeader("partnerId", partnerId)
                // Prebuilt outgoing content carries no body type; anything else is typed as String
                val body: Any = authString
                if (body is OutgoingBody) {
                    request.body = body
                    request.bodyType = null
                } else {
                    request.body = body
                    val type = TypeResolver.typeOf(String::class.java)
                    request.bodyType = createTypeInfo(javaTypeOf(type), TypeResolver.kotlinClass(String::class.java), type)
                }
                request.method = RequestMethod.Post
                val responseCraving = RequestStatement(request, client).execute()
                val responseCravingRaw = responseCraving.readText()
                Toolkit.withContext(AppDispatchers.main) {
                    try {
                        // The response must be a JSON array of strings. An empty array gives an
                        // empty list to success.
                        @Suppress("UNCHECKED_CAST")
                        val cravings = json.decode(
                            Toolkit.serializerFor(json.module, TypeResolver.typeOf(Array<String>::class.java)),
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
                // This path writes to standard output instead of the tracer.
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
        Toolkit.launch(
            scope,
            context = AppDispatchers.background
        ) {
            val client = ClientHolder.of(Unit).client
            // shopperId is only passed to the URL builder. No request body is sent for this GET.
            val url = getWishListItemsGraphql(enviroment, shopperId)
            try {
                val request = RequestBuilder()
                request.setUrl(url)
                // A Content-Type is set even though there is no body, and no Accept header is
                // added here, unlike the POST calls.
                request.setContentType(MediaType.Application.Json)
                request.addHeader("authorization", "Bearer $iAccessTokenBearer")
                request.addHeader("AuthorizationAPP", accessToken)
                request.addHeader("vtex-segment", vtexSegment)
                request.addHeader("partnerId", partnerId)
                request.method = RequestMethod.Get
                val responseWishList = RequestStatement(request, client).execute()
                val responseWishListRaw = responseWishList.readText()
                Toolkit.withContext(AppDispatchers.main) {
                    try {
                        getTracer().print(environment = enviroment, value = responseWishListRaw)
                        // The body must be a JSON array of WishListItem. An empty array gives
                        // success an empty list, not a failure.
                        @Suppress("UNCHECKED_CAST")
                        val wishList = json.decode(
                            Toolkit.serializerFor(json.module, TypeResolver.typeOf(Array<WishListItem>::class.java)),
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
}
