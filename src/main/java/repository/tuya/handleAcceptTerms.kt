package repository.tuya

import unnamed.AcceptTermsResponse
import unnamed.AcceptTermsResult
import io.ktor.client.HttpClient
import unnamed.JsonParsing
import unnamed.ServiceError

internal fun TuyaRepository.handleAcceptTerms(
    jsonResponse: String,
    api: HttpClient,
    success: (AcceptTermsResult) -> Unit,
    failure: (List<ServiceError>?) -> Unit
) {
    val response: AcceptTermsResponse = json.let {
        JsonParsing.decode(AcceptTermsResponse::class.java, it.module, it, jsonResponse) as AcceptTermsResponse
    }
    val resultData = response.data
    when {
        // Errors are nullable in this response, so failure may receive null when data is missing
        // and no errors were listed.
        response.errors != null && response.errors.any() ||
                resultData == null -> {
            api.close()
            failure(response.errors)
        }
        else -> {
            api.close()
            success(resultData)
        }
    }
}
