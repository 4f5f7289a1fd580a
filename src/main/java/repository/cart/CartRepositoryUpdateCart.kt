/*
 * Traces and decodes a cart-update response, closes the client, and passes on the cart data or the
 * failed result.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.CartData
import unnamed.CartResult
import unnamed.Environment

internal fun CartRepository.updateCartResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (CartData) -> Unit,
  failure: (CartResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val cart = json.decodeFromString<CartResult>(jsonResponse)
  // An empty error list with null data still fails.
  if (cart.errors.isEmpty() && cart.data != null) {
    api.close()
    success(cart.data)
  } else {
    api.close()
    failure(cart)
  }
}
