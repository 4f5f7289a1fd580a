/*
 * Decodes a unit-limit rules response into its list of limits, closing the client before calling
 * success or failure.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.UnitLimit
import unnamed.UnitLimitResult

internal fun CartRepository.getUnitLimitRulesResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (List<UnitLimit>) -> Unit,
  failure: (UnitLimitResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  // The raw response is also written to standard output, in addition to the tracer.
  println("Data Read:$jsonResponse")
  val unitLimit = json.decodeFromString<UnitLimitResult>(jsonResponse)
  if (unitLimit.errors.isEmpty() && unitLimit.data != null) {
    api.close()
    success(unitLimit.data)
  } else {
    api.close()
    failure(unitLimit)
  }
}
