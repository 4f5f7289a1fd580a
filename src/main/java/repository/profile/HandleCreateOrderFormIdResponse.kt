/*
 * Handles an order-form creation reply the same way as the channel-id reply: trace, decode an
 * OrderFormResponse, close the client, then report the order form or the errors. Unlike the other
 * handlers here, it is not internal.
 */
package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OrderFormResponse
import unnamed.OrderFormResult
import unnamed.ServiceError

suspend fun ProfileRepository.handleCreateOrderFormIdResponse(environment: Environment, jsonResponse: String,
                                                              api: HttpClient, success: ((OrderFormResult) -> Unit),
                                                              failure: ((List<ServiceError>) -> Unit)){
    tracer.print(environment, jsonResponse)

    val orderFormDto = json.decodeFromString<OrderFormResponse>(jsonResponse)
    if (orderFormDto.errors.isEmpty() && orderFormDto.data != null) {
        api.close()
        success(orderFormDto.data)
    } else {
        api.close()
        failure(orderFormDto.errors)
    }
}
