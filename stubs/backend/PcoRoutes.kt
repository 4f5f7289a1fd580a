// The Puntos Colombia endpoints of the backend stand-in (profile service): the membership of a
// document (querypuntoscolombia) and the member's balance (getbalancepuntoscolombia, for the
// signed-in user's document), from stubs/backend/data/pco.json.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun pcoRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.pcoData", "stubs/backend/data/pco.json")).readText()).asJsonObject
    val members = data.getAsJsonObject("members")

    /** The signed-in user's document number. */
    fun documentOf(request: BackendStandIn.Request): String? =
        backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("documentNumber")?.asString

    return mapOf(
        "querypuntoscolombia" to { request ->
            val body = request.json()
            val document = body.get("documentNumber")?.asString ?: ""
            val member = members.getAsJsonObject(document)
            when {
                documentOf(request) == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                document.isBlank() -> 400 to backend.errors("400", "Documento requerido")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    addProperty("isRegistered", member != null && member.get("documentType").asString == body.get("documentType")?.asString)
                    addProperty("points", member?.getAsJsonObject("balance")?.get("points")?.asLong ?: 0)
                })
            }
        },
        "getbalancepuntoscolombia" to { request ->
            val document = documentOf(request)
            val member = document?.let { members.getAsJsonObject(it) }
            when {
                document == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                member == null -> 404 to backend.errors("POS_CUSTOMER_NOT_FOUND", "No tienes cuenta Puntos Colombia")
                else -> 200 to backend.ok("balance", member.getAsJsonObject("balance"))
            }
        }
    )
}
