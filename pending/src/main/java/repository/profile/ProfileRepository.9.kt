package repository.profile

import unnamed.CacheFetcher
import unnamed.CoroutineResultHelper
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.HttpCall
import unnamed.JsonCodec
import unnamed.MediaTypes
import unnamed.OrderType
import unnamed.OrdersPage
import unnamed.OrdersResponse
import unnamed.ProfileContract
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.ResponseBodyReader
import unnamed.ServiceError
import unnamed.BaseRepository
import unnamed.addHeader
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import io.ktor.client.request.url
import kotlinx.coroutines.withContext

class ProfileRepository: BaseRepository(),ProfileContract{


    /**
     * orderGroupId is appended unchanged, so callers must pass a value already fit for a query
     * string.
     */
    override fun getOrderGroupDetail(environmentConfig: Environment, orderGroupId: String): String {
        return "${getApiProfile(environmentConfig)}/OrderGroupDetail?ordergroupid=$orderGroupId"
    }


    fun getOrders(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrdersPage) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        getScope().launch(Dispatchers.IO) {
            val tl=CoroutineResultHelper.of(Unit).client
            var endpoint = getOrdersUrl(enviroment, page,version)
            try {

                var builder  = RequestBuilder()
                builder.url(endpoint)

                builder.contentType(MediaTypes.Application.json)

                builder.addHeader("authorization" ,"Bearer ${iAccessTokenBearer}")
                builder.addHeader("AuthorizationAPP" ,accessToken)
                builder.addHeader("partnerId" ,partnerId)
                builder.method(RequestMethod.GET)
                var call = HttpCall(builder,tl)

                val res =ResponseBodyReader.readBody(call.execute())

                // Decoding and both callbacks run on Main. An exception thrown here is rethrown
                // into the catch below.
                withContext(Dispatchers.Main) {
                    tl.close()
                    getTracer().print(enviroment, res)
                    val d = JsonCodec.decode(OrdersResponse::class.java,
                        getJson().module(), getJson(), res)
                    val b = d.menores
                    // Success requires both an empty error list and a non-null menores page; if
                    // menores is null with no errors, failure receives an empty list.
                    if (d.errors.isEmpty() && b != null) {
                        success(b)
                    } else {
                        failure(d.errors)
                    }
                }
            } catch (e: Exception) {
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getOrdersCached(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrdersPage) -> Unit,
        failure: (List<ServiceError>) -> Unit) {

        // Shared by the cache read and the network store, so both paths decode and report results
        // the same way.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            getTracer().print(enviroment,jsonResponse)  // Traza la respuesta

            // Decodificar la respuesta de la llamada
            val d = JsonCodec.decode(OrdersResponse::class.java,
                getJson().module(), getJson(), jsonResponse)
            val b = d.menores

            // Verificar si no hay errores y los menores son válidos antes de llamar a success
            if (d.errors.isEmpty() && b != null) {
                success(b)  // Llamar a success con los menores válidos
            } else {
                failure(d.errors)  // En caso de errores o menores nulos, llamar a failure
            }
        }

        // Lanzar la coroutine en el dispatcher IO
        getScope().launch(Dispatchers.IO) {
            val g: OrderType = OrderType.ORDERS

            val tl = CoroutineResultHelper.of(Unit).cachedClient

            // Construir URL
            var endpoint = getOrdersUrl(enviroment, page, version)

            // The cache key joins page, version and environment, so each combination keeps its own
            // entry.
            var y = CacheFetcher()

            // Inicializar caché con parámetros
            y.init(""+page+version+enviroment,getCacheSDK())

            // Any cached data is sent through sendResponse before the network call, so success or
            // failure can fire twice: once from the cache and once from the fresh response.
            try {
                // Obtener datos desde la caché si están disponibles
                y.fetch(getCacheSDK(), g, Dispatchers.Main, getScope(), sendResponse)

                // Hacer una llamada a la API
                val builder = RequestBuilder().apply {
                    url(endpoint)
                    contentType(MediaTypes.Application.json)
                    addHeader("authorization", "Bearer $iAccessTokenBearer")
                    addHeader("AuthorizationAPP", accessToken)
                    addHeader("partnerId", partnerId)
                    method(RequestMethod.GET)
                }

                // Ejecutar la llamada HTTP
                val call = HttpCall(builder, tl)
                val res = ResponseBodyReader.readBody(call.execute())
                // The client is closed as soon as the body is read, before store hands work to
                // Main.
                tl.close()
                // Almacenar la respuesta en la caché y enviarla
                y.store(getCacheSDK(),g,enviroment, res, Dispatchers.Main, getScope(),sendResponse)

            } catch (e: Exception) {
                val s="${e.toString()}"
                System.out.println(s)
                tl.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Unlike getOrders, this returns the whole decoded response, errors included, and leaves
     * thread choice to the caller.
     */
    suspend fun getOrdersPaginate(
        enviroment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String): OrdersResponse? {

        val tl=CoroutineResultHelper.of(Unit).client

        var endpoint = getOrdersUrl(enviroment, page,version)

        var builder  = RequestBuilder()
        builder.url(endpoint)

        builder.contentType(MediaTypes.Application.json)

        builder.addHeader("authorization" ,"Bearer ${iAccessTokenBearer}")
        builder.addHeader("AuthorizationAPP" ,accessToken)
        builder.addHeader("partnerId" ,partnerId)
        builder.method(RequestMethod.GET)
        var call = HttpCall(builder,tl)

        val response = call.execute()

        // Body read or decode errors yield null instead of throwing; exceptions from execute
        // itself still reach the caller.
        val s = try {
            val res =ResponseBodyReader.readBody(response)
            getJson().decodeFromString<OrdersResponse>(res)
        } catch (e2: Exception) {
            null
        }

        return s

    }

    /**
     * Example: page 2, version 1 gives "<profile api>/getorders?page=2&version=1".
     */
    override fun getOrdersUrl(enviromentConfig: Environment, page: Int, version: Int):String{
        return "${getApiProfile(enviromentConfig)}" +
                "/getorders?page=${page}&version=${version}"

    }


}
