/*
 * Decodes an address-choice reply whose data is a Boolean, closes the client, and calls success
 * with that flag or failure with the errors.
 */
package repository.profile

import unnamed.AddressChoiceResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleChooseAddressResponse(environment: Environment,
                                                                  jsonResponse: String,
                                                                  api: HttpClient,
                                                                  success: (Boolean) -> Unit,
                                                                  failure: (List<ServiceError>) -> Unit) {
    tracer.print(environment, jsonResponse)
    // A reply that cannot be decoded throws here, so neither callback runs.
    val addressChoiceDto = json.decodeFromString<AddressChoiceResponse>(jsonResponse)
    if (addressChoiceDto.errors.isEmpty() && addressChoiceDto.data != null) {
        api.close()
        // The decoded flag is passed as is, so a false value also arrives in success rather than
        // failure.
        success(addressChoiceDto.data)
    } else {
        api.close()
        failure(addressChoiceDto.errors)
    }
}
