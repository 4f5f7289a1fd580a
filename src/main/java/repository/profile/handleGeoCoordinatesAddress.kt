/*
 * Turns a geocoding JSON reply into either a GeoAddress for the success callback or a list of
 * ServiceError for failure. The HTTP client is closed on every branch before calling back.
 */
package repository.profile

import unnamed.GeoAddress
import unnamed.GeoCoordinatesResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun ProfileRepository.handleGeoCoordinatesAddress(
    jsonResponse: String,
    api: HttpClient,
    success: (GeoAddress) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{

    println("::Respo:: $jsonResponse")

    val geoCoordinatesResponse: GeoCoordinatesResponse = json.decodeFromString<GeoCoordinatesResponse>(jsonResponse)

    // Success needs no errors and a 200 status in the data; without errors, another status fails.
    if (geoCoordinatesResponse.errors.isEmpty() && geoCoordinatesResponse.data.statusCode == 200) {
        api.close()

        success(geoCoordinatesResponse.data)

    } else if (geoCoordinatesResponse.errors.isEmpty()) {
        api.close()
        // With no errors but a non-200 status, one error is built with the code "404" whatever the
        // real status is. For example, status 500 with message "Fail" gives the text "500 - Fail".
        failure(
            List(1) { _ ->
                ServiceError(
                    "404",
                    "${geoCoordinatesResponse.data.statusCode} - ${geoCoordinatesResponse.data.statusMessage}"
                )
            }
        )

    } else {
        api.close()
        failure(geoCoordinatesResponse.errors)
    }
}
