// The buy-and-pickup endpoints of the backend stand-in: the stores of a city where an order can be
// picked up (GET availablelocations/PE/<city code>, a bare list of dependencies, from
// stubs/backend/data/delivery.json; the cities themselves, availablelocations/PE, are
// CatalogRoutes') and the store chosen for an order form (POST choosebuyandpickup with its
// orderFormId and dependencyCode: a known store is kept per order form in DeliveryState, an
// unknown one is refused). The city routes are found under the cities' codes, the last segment
// of their path.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File

/** The pickup store chosen for each order form while the stand-in runs (tests read it). */
object DeliveryState {
    val pickups = mutableMapOf<String, String>()
}

fun deliveryRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val stores = JsonParser.parseString(File(dataDir, "delivery.json").readText()).asJsonObject.getAsJsonObject("stores")
    val allStores = stores.entrySet().flatMap { it.value.asJsonArray.map { store -> store.asJsonObject } }

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    val routes = mutableMapOf<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>>(
        "choosebuyandpickup" to { request ->
            val body = request.json()
            val orderFormId = body.get("orderFormId")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val code = body.get("dependencyCode")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            when {
                request.bearer.isNullOrBlank() -> unauthorized()
                orderFormId.isBlank() -> 400 to backend.errors("400", "Falta el carrito")
                allStores.none { it.get("code").asString == code } -> 404 to backend.errors("404", "No existe la tienda $code")
                else -> {
                    synchronized(DeliveryState) { DeliveryState.pickups[orderFormId] = code }
                    200 to JsonObject().apply {
                        add("errors", JsonArray())
                        add("data", JsonPrimitive(true))
                    }
                }
            }
        }
    )
    for ((city, cityStores) in stores.entrySet()) {
        routes[city] = { request ->
            if (request.bearer.isNullOrBlank()) unauthorized()
            else if (!request.path.contains("/availablelocations/")) 404 to backend.errors("404", "Servicio no encontrado: $city")
            else 200 to cityStores.deepCopy()
        }
    }
    return routes
}
