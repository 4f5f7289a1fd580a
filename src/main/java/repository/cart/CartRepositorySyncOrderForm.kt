/*
 * Decodes an order-form sync response, whose types are imported under local aliases, and hands the
 * order form or the whole response to the matching callback.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.OrderFormLocal as OrderForm
import unnamed.SyncOrderFormResponse as OrderFormResult

internal fun CartRepository.syncOrderFormResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (OrderForm) -> Unit,
  failure: (OrderFormResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val orderForm = json.decodeFromString<OrderFormResult>(jsonResponse)
  if (orderForm.errors.isEmpty() && orderForm.data != null) {
    // On both branches the client is closed before the callback.
    api.close()
    success(orderForm.data)
  } else {
    api.close()
    failure(orderForm)
  }
}
