package repository.profile

import unnamed.AppDispatchers
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.CoroutineScopes
import unnamed.Coroutines
import unnamed.Environment
import unnamed.HeaderUtils
import unnamed.HttpCall
import unnamed.JsonCodec
import unnamed.MediaTypes
import unnamed.Method
import unnamed.NetworkClientProvider
import unnamed.OrderGroupDetailData
import unnamed.OrderGroupDetailRequest
import unnamed.OrderGroupDetailResponse
import unnamed.OrderType
import unnamed.ProfileContract
import unnamed.RequestBuilder
import unnamed.RequestUrlUtils
import unnamed.ResponseBodyReader
import unnamed.ServiceError

/**
 * Profile endpoints: URL builders for the profile API plus order group detail fetches that deliver
 * through success and failure callbacks.
 */
class ProfileRepository: BaseRepository(), ProfileContract {

    //MARK: - Order Group Detail

    fun orderGroupDetail(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        orderGroupDetail: OrderGroupDetailRequest,
        success: (data: OrderGroupDetailData) -> Unit,
        failure: (errors: List<ServiceError>, statusCode: Int) -> Unit
    ) {
        // Network work runs on the IO dispatcher; callbacks from the parsed response are switched
        // to Main below.
        Coroutines.launch(getScope(), AppDispatchers.IO) {
            val client = NetworkClientProvider.client
            val url = getOrderGroupDetail(environment, orderGroupDetail.orderGroupId)

            try {
                val requestBuilder = RequestBuilder()
                RequestUrlUtils.url(requestBuilder, url)
                HeaderUtils.contentType(requestBuilder, MediaTypes.Application.json)
                // Two separate tokens are sent: the bearer token in the standard authorization
                // header and accessToken unprefixed in AuthorizationAPP.
                HeaderUtils.header(requestBuilder, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(requestBuilder, "AuthorizationAPP", accessToken)
                HeaderUtils.header(requestBuilder, "partnerId", partnerId)
                requestBuilder.method = Method.POST

                val httpResponse = HttpCall(requestBuilder, client).execute()
                val response = ResponseBodyReader.readText(httpResponse)

                // Parse and deliver the response on the main dispatcher
                Coroutines.withContext(AppDispatchers.Main) {
                    // The body is already read into a String, so the client can be closed before
                    // parsing.
                    client.close()
                    getTracer().print(environment, response)

                    val json = getJson()
                    val contract = JsonCodec.decode(OrderGroupDetailResponse::class.java, json.serializers(), json, response)
                    val data = contract.data

                    // Any reported error wins over data; a response with neither errors nor data
                    // still goes to failure, with an empty error list.
                    if (contract.errors.isNotEmpty() || data == null) {
                        failure(contract.errors, contract.statusCode)
                    } else {
                        success(data)
                    }
                }
            } catch (e: Exception) {
                client.close()
                // Every exception is reported as status 500, and this failure call runs on the IO
                // dispatcher, not Main.
                failure(getGenericError(e), 500)
            }
        }
    }

    fun orderGroupDetailCached(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        orderGroupDetail: OrderGroupDetailRequest,
        success: (data: OrderGroupDetailData) -> Unit,
        failure: (errors: List<ServiceError>, statusCode: Int) -> Unit
    ) {
        // Shared by the cached and the network path, so success or failure may be invoked more
        // than once for one call.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            getTracer().print(environment, jsonResponse)

            val json = getJson()
            val contract = JsonCodec.decode(OrderGroupDetailResponse::class.java, json.serializers(), json, jsonResponse)
            val data = contract.data

            if (contract.errors.isNotEmpty() || data == null) {
                failure(contract.errors, contract.statusCode)
            } else {
                success(data)
            }
        }

        val dispatcher = AppDispatchers.IO
        CoroutineScopes.create(dispatcher)

        Coroutines.launch(getScope(), dispatcher) {
            val type = OrderType.ORDERDETAILSCG

            val client = NetworkClientProvider.client
            var url = getOrderGroupDetail(environment, orderGroupDetail.orderGroupId)
            val cache = CacheFetcher()
            // The cache is keyed by the same URL that the request is sent to.
            cache.prepare(url, getCacheSDK())

            try {
                // The cached copy is requested before the network call, so stored data can reach
                // the callbacks ahead of the fresh response.
                cache.loadCached(getCacheSDK(), type, AppDispatchers.Main, getScope(), sendResponse)

                val requestBuilder = RequestBuilder()
                RequestUrlUtils.url(requestBuilder, url)
                HeaderUtils.contentType(requestBuilder, MediaTypes.Application.json)
                HeaderUtils.header(requestBuilder, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(requestBuilder, "AuthorizationAPP", accessToken)
                HeaderUtils.header(requestBuilder, "partnerId", partnerId)
                requestBuilder.method = Method.POST

                val httpResponse = HttpCall(requestBuilder, client).execute()
                val response = ResponseBodyReader.readText(httpResponse)

                // The fresh response is saved under the same order type and passed to sendResponse
                // on Main.
                cache.saveAndSend(getCacheSDK(), type, environment, response, AppDispatchers.Main, getScope(), sendResponse)
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e), 500)
            }
        }
    }

    override fun patchUpdateAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/updateaddress"
    }

    override fun patchUpdateUserDataUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/updateuserdata"
    }

    override fun postAssociateOrderFormIdUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/associateorderformid"
    }

    override fun postChangeComertialPolicyUrl(enviromentConfig: Environment, isInternational: Boolean, orderFormId: String, sessionToken: String): String {
        // Query values are inserted without encoding; isInternational renders as "true" or
        // "false".
        return "${getApiProfile(enviromentConfig)}/changecommertialpolicy?isInternational=$isInternational&orderFormId=$orderFormId&sessionToken=$sessionToken"
    }

    override fun postChooseAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/chooseaddress"
    }

    override fun postChooseBuyAndPickUpUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/choosebuyandpickup"
    }

    override fun postCreateOrderFormIdUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/createorderformid"
    }

    override fun postGetBalanceProfilePuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getbalanceprofilepuntoscolombia"
    }

    override fun postGetBalancePuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getbalancepuntoscolombia"
    }

    override fun postGetOTPPuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/getotppuntoscolombia"
    }

    override fun postPuntosColombia(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/querypuntoscolombia"
    }

    override fun postSaveAcceptancePush(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/saveacceptancepush"
    }

    override fun postSetAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/setaddress"
    }

    override fun postSetGuestAddressUrl(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/setguestaddress"
    }

    override fun postValidateOtpPuntosColombia(environmentConfig: Environment): String {
        return "${getApiProfile(environmentConfig)}/validateotppuntoscolombia"
    }

    override fun putAssociateChannelID(enviromentConfig: Environment, orderFormId: String): String {
        // orderFormId becomes a path segment rather than a query parameter.
        return "${getApiProfile(enviromentConfig)}/associatechannelid/$orderFormId"
    }

}
