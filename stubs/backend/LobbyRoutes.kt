// The lobby's endpoints of the backend stand-in: the lobby's CMS page (by page id, served under
// the CMS partner path), the brand segment, open orders, usual order, the Puntos Colombia
// balance, the sale channel and the products of a PLU list, from stubs/backend/data/lobby.json.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun lobbyRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.lobbyData", "stubs/backend/data/lobby.json")).readText()).asJsonObject
    val catalog = data.getAsJsonArray("catalog").map { it.asJsonObject }

    fun products(plus: List<String>): JsonArray = JsonArray().apply {
        plus.mapNotNull { plu -> catalog.firstOrNull { it.get("id").asString == plu } }.forEach { add(it) }
    }

    fun authorized(request: BackendStandIn.Request): JsonObject? = backend.userByToken(request.bearer)

    return mapOf(
        // CMS pages: the last segment is the page id (looked up by the segment before it, "exito").
        "exito" to { request ->
            val page = data.getAsJsonObject("cmsPages").getAsJsonObject(request.endpoint)
            if (page != null) 200 to page else 404 to backend.errors("404", "P\u00e1gina no encontrada")
        },
        "getbrandsegment" to { request ->
            val document = request.json().get("documentNumber")?.asString ?: ""
            val segments = data.getAsJsonObject("segments")
            val name = segments.getAsJsonObject("byDocument").get(document)?.asString ?: segments.get("default").asString
            200 to backend.ok("data", JsonObject().apply { addProperty("segment", name) })
        },
        "getopenorders" to { request ->
            if (authorized(request) == null) 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            else 200 to backend.ok("data", JsonObject().apply { add("orders", data.getAsJsonArray("openOrders")) })
        },
        "usualOrder" to { request ->
            if (authorized(request) == null) {
                401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            } else {
                val max = request.json().get("maxProducts")?.asInt ?: 20
                val plus = data.getAsJsonArray("usualOrder").map { it.asString }.take(max)
                200 to backend.ok("data", JsonObject().apply {
                    addProperty("date", java.time.LocalDateTime.now().withNano(0).toString())
                    add("products", products(plus))
                })
            }
        },
        "getbalanceprofilepuntoscolombia" to { request ->
            if (authorized(request) == null) 401 to backend.errors("401", "TokenPCO inv\u00e1lido o vencido")
            else 200 to data.getAsJsonObject("pointsBalance")
        },
        "getsaleschannel" to { _ ->
            200 to backend.ok("data", data.getAsJsonObject("saleChannels").getAsJsonObject("default"))
        },
        "getproductsbyplu" to { request ->
            val plus = request.json().getAsJsonArray("plus")?.map { it.asString } ?: emptyList()
            200 to backend.ok("data", products(plus))
        }
    )
}
