package repository.profile

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.ApiClient
import unnamed.BaseRepository
import unnamed.Department
import unnamed.Dependency
import unnamed.Environment
import unnamed.GeoAddress
import unnamed.GeoAddressResult
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {

    fun getDepartmentsAndCities(
        enviroment: Environment,
        deliveryMode: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (departments: List<Department>) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        // Runs the request on the IO dispatcher and hands the result to the callbacks. Each call
        // builds its own client, which is closed on every path before a callback fires.
        getScope().launch(Dispatchers.IO) {
            val client = ApiClient().client
            val citiesUrl = getCitiesUrl(enviroment, deliveryMode)
            try {
                val body = client.get(citiesUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()
                // Decoding and both callbacks in this block run on the Main dispatcher. An
                // exception thrown by success is caught below and reported through failure.
                withContext(Dispatchers.Main) {
                    try {
                        val departments = Json.decodeFromString<List<Department>>(body)
                        client.close()
                        success(departments)
                    } catch (e: Exception) {
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                // A request or read error lands here. Here failure is called from the IO
                // dispatcher, not from Main.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getDependencies(
        enviroment: Environment,
        deliveryMode: String,
        idCity: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (dependencies: List<Dependency>) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        getScope().launch(Dispatchers.IO) {
            val client = ApiClient().client
            val dependenciesUrl = getDependenciesUrl(enviroment, deliveryMode, idCity)
            try {
                val body = client.get(dependenciesUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    try {
                        val dependencies = Json.decodeFromString<List<Dependency>>(body)
                        client.close()
                        success(dependencies)
                    } catch (e: Exception) {
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }

        }
    }

    /**
     * Builds the locations URL with the raw values as path segments. For example, deliveryMode
     * "home" and idCity "11" give "<profile base>/availablelocations/home/11".
     */
    override fun getDependenciesUrl(
        enviromentConfig: Environment,
        deliveryMode: String,
        idCity: String
    ): String {
        return "${getApiProfile(enviromentConfig)}/availablelocations/$deliveryMode/$idCity"
    }

    fun getGeoCoordinatesAddress(
        enviroment: Environment,
        getGeoCoordinatesAddress: GeoAddress,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (geoCoordinates: GeoAddressResult) -> Unit,
        failure: (erros: List<ServiceError>) -> Unit
    ) {
        getScope().launch(Dispatchers.IO) {
            val client = ApiClient().client
            val geoCoordinatesAddressUrl = getGeoCoordinatesAddressUrl(
                enviroment,
                getGeoCoordinatesAddress.city,
                getGeoCoordinatesAddress.street,
                getGeoCoordinatesAddress.partner
            )
            // Unlike the other lookups, this request sends no partnerId header. The partner goes
            // in the path instead.
            try {
                val body = client.get(geoCoordinatesAddressUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }.bodyAsText()

                // A body that fails to decode as GeoAddressResult yields the generic error. Only
                // errors from the request itself map to the "no coverage" error below.
                withContext(Dispatchers.Main) {
                    try {
                        val geoCoordinates = Json.decodeFromString<GeoAddressResult>(body)
                        client.close()
                        success(geoCoordinates)
                    } catch (e: Exception) {
                        client.close()
                        failure(getGenericError(e))
                    }
                }
            } catch (e: Exception) {
                client.close()
                // Any failure of the coverage lookup is reported as "no coverage"
                failure(List(1) { ServiceError("404", "SIN_COBERTURA") })
            }

        }
    }

    override fun getGeoCoordinatesAddressUrl(
        enviromentConfig: Environment,
        city: String,
        street: String,
        partner: String
    ): String {
        return "${getApiProfile(enviromentConfig)}/checkaddresscoverage/$city/$street/$partner"
    }

    /**
     * Returns only the URL; no request is made here.
     */
    override fun getLastGroceriesOrder(enviromentConfig: Environment): String {
        return "${getApiProfile(enviromentConfig)}/GetLastGroceriesOrder?version=1"
    }

    override fun getGroceriesOrderProductDetail(enviromentConfig: Environment, orderId: String): String {
        return "${getApiProfile(enviromentConfig)}/GetGroceriesOrderProductDetail?orderID=$orderId"
    }

    /**
     * For example, page 2 and version 1 give "<profile base>/ListOrders?page=2&version=1".
     */
    override fun getListOrders(environmentConfig: Environment, page: Int, version: Int): String {
        return "${getApiProfile(environmentConfig)}/ListOrders?page=$page&version=$version"
    }
}
