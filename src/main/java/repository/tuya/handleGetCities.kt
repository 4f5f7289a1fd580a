/*
 * Reads a response body as a JSON array of objects and hands success the municipio value of each
 * one, in array order.
 */
package repository.tuya

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.JsonNodeArray
import unnamed.JsonNodeObject
import unnamed.JsonNodeSerializer
import unnamed.readBodyText
import unnamed.throwWrongJsonType

internal suspend fun TuyaRepository.handleGetCities(
    apiResponse: HttpResponse,
    api: HttpClient,
    success: (List<String>) -> Unit
) {
    // The parse gives back an untyped node, so the expected shapes are checked by hand.
    val element = json.parse(JsonNodeSerializer, apiResponse.readBodyText())
    // There is no failure callback, so a wrong shape leaves through throwWrongJsonType.
    val response = element as? JsonNodeArray ?: throwWrongJsonType(element, "JsonArray")

    val municipalities: List<String> = response.map {
        val mun = it as? JsonNodeObject ?: throwWrongJsonType(it, "JsonObject")
        // For example, a 6-character "Cali" with quotes becomes substring(1, 5), which is Cali.
        val id = mun["municipio"].toString()
        // drop the quotes around the JSON string value
        id.substring(1, id.length - 1)
    }

    api.close()
    success(municipalities)

}
