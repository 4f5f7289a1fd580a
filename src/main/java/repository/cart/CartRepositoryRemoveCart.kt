/*
 * Handles a cart-removal response. It prints a label, traces and decodes the response, closes the
 * client, then reports the cart or the failed result.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.CartData
import unnamed.CartResult
import unnamed.Environment

internal fun CartRepository.removeCartResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (CartData) -> Unit,
  failure: (CartResult) -> Unit
) {
  // `print` adds no line break after the label.
  print("::: Response: ")
  tracer.print(enviroment, jsonResponse)
  val cart = json.decodeFromString<CartResult>(jsonResponse)
  if (cart.errors.isEmpty() && cart.data != null) {
    api.close()
    success(cart.data)
  } else {
    api.close()
    failure(cart)
  }
}
