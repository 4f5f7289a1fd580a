/*
 * Decodes the same cities reply as getCities but regroups its flat city list into one
 * DepartmentCities entry per departmentId before success. The client is closed on both branches
 * before any callback runs.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.CitiesResponse
import unnamed.DepartmentCities
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.getDepartmentsAndCities(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<DepartmentCities>) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response = json.decodeFromString<CitiesResponse>(jsonResponse)
    if (response.errors.isEmpty() && response.departments != null) {
        api.close()
        // Group the cities by their department, keeping first-seen order
        val listAggregateted = response.departments.cities.groupBy { it.departmentId }
            .map { (departmentId, cities) ->
                DepartmentCities(departmentId, cities)
            }
        // For cities with departmentIds 5, 3, 5, the list passed here is [DepartmentCities(5,
        // cities 1 and 3), DepartmentCities(3, city 2)].
        success(listAggregateted)
    } else {
        api.close()
        failure(response.errors)
    }
}
