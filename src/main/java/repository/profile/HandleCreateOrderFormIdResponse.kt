package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.JsonParsing
import unnamed.OrderFormResponse
import unnamed.OrderFormResult
import unnamed.ServiceError

/**
 * Public, unlike the other handlers. The client is closed before either callback.
 */
suspend fun ProfileRepository.handleCreateOrderFormIdResponse(environment: Environment, jsonResponse: String,
                                                              api: HttpClient, success: ((OrderFormResult) -> Unit),
                                                              failure: ((List<ServiceError>) -> Unit)){
    tracer.print(environment, jsonResponse)

    val orderFormDto = JsonParsing.parse(OrderFormResponse::class.java, json.module, json, jsonResponse) as OrderFormResponse
    // Success never passes null. Null data without errors sends an empty list to failure.
    if (orderFormDto.errors.isEmpty() && orderFormDto.data != null) {
        api.close()
        success(orderFormDto.data)
    } else {
        api.close()
        failure(orderFormDto.errors)
    }
}
