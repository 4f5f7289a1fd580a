package repository.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.ContentTypes
import unnamed.CoroutineResultHelper
import unnamed.Environment
import unnamed.HttpCall
import unnamed.MediaTypes
import unnamed.OrderType
import unnamed.PaymentsResult
import unnamed.ProfileContract
import unnamed.ProfileResponse
import unnamed.RequestBuilder
import unnamed.ServiceError
import unnamed.UserProfile
import unnamed.addHeader
import unnamed.decodeFromJson
import unnamed.readBody
import unnamed.setContentType
import unnamed.setUrl

class ProfileRepository: BaseRepository(), ProfileContract {

    fun getPayments(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (PaymentsResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            val client = clientBuild.defaultClient

            val paymentsUrl = getPaymentsUrl(enviromentConfig = enviroment)

            try {
                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(paymentsUrl)
                        setContentType(ContentTypes.Application.Json)
                        // Only this header gets the "Bearer " prefix; AuthorizationAPP carries
                        // accessToken as it is.
                        addHeader("authorization", "Bearer $iAccessTokenBearer")
                        addHeader("AuthorizationAPP", accessToken)
                        addHeader("partnerId", partnerId)
                        setMethod(MediaTypes.Get)
                    },
                    client
                )
                val response = call.execute()
                // The body is read on the IO dispatcher, so the Main thread only gets the data
                // that was already read.
                val reader = response.readBody()
                withContext(Dispatchers.Main) {
                    handlePaymentsResult(
                        response = response,
                        repository = this@ProfileRepository,
                        reader = reader,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                // On success the client goes to the handler unclosed, so it is only closed here on
                // failure. This failure callback runs on the IO dispatcher, while the success path
                // runs on Main.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getPaymentsUrl(enviromentConfig: Environment): String {
        // The profile API base for the environment plus "/getpayments", e.g. base "B" gives
        // "B/getpayments".
        return "${getApiProfile(enviromentConfig)}/getpayments"
    }

    fun getProfile(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            val client = clientBuild.defaultClient
            val profileUrl = getProfileUrl(enviromentConfig = enviroment)
            try {
                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(profileUrl)
                        setContentType(ContentTypes.Application.Json)
                        addHeader("authorization", "Bearer $iAccessTokenBearer")
                        addHeader("AuthorizationAPP", accessToken)
                        addHeader("partnerId", partnerId)
                        setMethod(MediaTypes.Get)
                    },
                    client
                )
                val response = call.execute()
                val reader = response.readBody()
                withContext(Dispatchers.Main) {
                    handleProfileResult(
                        repository = this@ProfileRepository,
                        reader = reader,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getProfileCached(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Shared by the cached and the fresh path. An empty errors list is the only success case;
        // any error sends the whole list to failure, and the profile is not delivered.
        val sendResponse: (response: String) -> Unit = { response ->
            tracer.print(enviroment, response)
            val profileResponse =
                decodeFromJson(ProfileResponse::class.java, json.module, json, response) as ProfileResponse
            if (profileResponse.errors.isEmpty()) {
                success(profileResponse.profile)
            } else {
                failure(profileResponse.errors)
            }
        }

        scope.launch(Dispatchers.IO) {
            val clientBuild = CoroutineResultHelper.getClients(Unit)
            val client = clientBuild.cacheClient
            val profileUrl = getProfileUrl(enviromentConfig = enviroment)
            val cacheFetcher = CacheFetcher()
            // The cache is configured with the environment's string form.
            cacheFetcher.configure(enviroment.toString(), cacheSDK)
            try {
                // Cached data is emitted before the network call starts, so sendResponse can run
                // twice: first with the cached profile, then with the fresh one from update.
                cacheFetcher.emitCached(cacheSDK, OrderType.PROFILE, Dispatchers.Main, scope, sendResponse)
                val call = HttpCall(
                    RequestBuilder().apply {
                        setUrl(profileUrl)
                        setContentType(ContentTypes.Application.Json)
                        addHeader("authorization", "Bearer $iAccessTokenBearer")
                        addHeader("AuthorizationAPP", accessToken)
                        addHeader("partnerId", partnerId)
                        setMethod(MediaTypes.Get)
                    },
                    client
                )
                val response = call.execute()
                val reader = response.readBody()
                // The body is already read into reader, so the client can be closed before the
                // cache update. If a later step throws, the catch block closes it again.
                client.close()
                cacheFetcher.update(
                    cacheSDK,
                    OrderType.PROFILE,
                    enviroment,
                    reader,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getProfileUrl(enviromentConfig: Environment): String {
        // Same base as the payments URL; this path is "/getProfile", with a capital P.
        return "${getApiProfile(enviromentConfig)}/getProfile"
    }

}
