/*
 * Traces the raw reply, decodes it as a SetAddressResponse, closes the api client and passes the
 * resulting address list or the errors to the matching callback.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.Address
import unnamed.ApiClient
import unnamed.Environment
import unnamed.ResponseError
import unnamed.SetAddressResponse

internal fun handleSetAddressResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (List<Address>) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<SetAddressResponse>(jsonResponse)

    // An empty error list is the only success condition, so the address list is forwarded as
    // decoded.
    if (response.errors.isEmpty()) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
