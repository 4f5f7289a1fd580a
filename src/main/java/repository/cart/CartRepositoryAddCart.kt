/*
 * Handles a cart-add response by tracing it, decoding it and closing the client, then calls the
 * success or failure callback.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.CartData
import unnamed.CartResult
import unnamed.Environment

internal fun CartRepository.addCartResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (CartData) -> Unit,
  failure: (CartResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val cart = json.decodeFromString<CartResult>(jsonResponse)
  // Success needs both an empty error list and non-null data.
  if (cart.errors.isEmpty() && cart.data != null) {
    api.close()
    success(cart.data)
  } else {
    api.close()
    failure(cart)
  }
}
