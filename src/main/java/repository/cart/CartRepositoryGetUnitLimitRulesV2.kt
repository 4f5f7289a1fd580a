/*
 * Decodes a version-two unit-limit response whose data holds both the limit list and a rules
 * string, closing the client before reporting.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.UnitLimit
import unnamed.UnitLimitV2Result

internal fun CartRepository.getUnitLimitRulesV2Result(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (List<UnitLimit>, String) -> Unit,
  failure: (UnitLimitV2Result) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val result = json.decodeFromString<UnitLimitV2Result>(jsonResponse)
  if (result.errors.isEmpty() && result.data != null) {
    api.close()
    // Both values come from the same data object.
    success(result.data.limits, result.data.jsonRules)
  } else {
    api.close()
    failure(result)
  }
}
