/*
 * Passes an OTP-generation JSON body to tracer.print, decodes it, and calls success with the data
 * or failure with the errors.
 */
package repository.tuya

import unnamed.Environment
import unnamed.GenerateOtpResponse
import unnamed.OtpResult
import unnamed.ServiceError

internal fun TuyaRepository.handleGenerateOTP(
    environment: Environment,
    jsonResponse: String,
    success: (OtpResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response: GenerateOtpResponse = json.let {
        it.decodeFromString<GenerateOtpResponse>(jsonResponse)
    }
    when {
        // No HTTP client is taken here, so nothing is closed before either callback.
        response.errors.any() ||
                response.data == null ->
            failure(response.errors)
        else -> success(response.data)
    }
}
