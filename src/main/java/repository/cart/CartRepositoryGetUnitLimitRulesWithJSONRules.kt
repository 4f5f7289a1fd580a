/*
 * Decodes a unit-limit response and, on success, also returns its rules object re-encoded as a
 * JSON string. Errors or missing data go to failure with the decoded result.
 */
package repository.cart

import io.ktor.client.HttpClient
import kotlinx.serialization.serializer
import unnamed.Environment
import unnamed.JsonRulesData
import unnamed.JsonRulesResult
import kotlin.reflect.typeOf
import unnamed.UnitLimit
import unnamed.UnitLimitResult

internal fun CartRepository.getUnitLimitRulesWithJsonRulesResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (List<UnitLimit>, String) -> Unit,
  failure: (UnitLimitResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val unitLimit = json.decodeFromString<UnitLimitResult>(jsonResponse)
  if (unitLimit.errors.isEmpty() && unitLimit.data != null) {
    // The client is closed before the second decode, which only needs the response string already
    // held.
    api.close()
    // The same response is decoded again to pass its rules object on as a JSON string
    val jsonRule = json.decodeFromString<JsonRulesResult>(jsonResponse)
    success(
      unitLimit.data,
      json.encodeToString(json.serializersModule.serializer(typeOf<JsonRulesData>()), jsonRule.data)
    )
  } else {
    api.close()
    failure(unitLimit)
  }
}
