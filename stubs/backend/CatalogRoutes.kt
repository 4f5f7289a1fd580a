// The catalog endpoints of the backend stand-in that the lobby's high-demand check calls:
// dispatchconditions tells whether an item can be delivered to (or picked up at) a place now. A
// place inside one of the high-demand zones of stubs/backend/data/catalog.json (for that mode) has
// no slots; zones can be closed or opened while the stand-in runs (CatalogState). The check for store
// pickup first asks the profile service for the cities of a delivery mode (availablelocations/DO or
// /PE), answered here from the same data file.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Zones under high demand while the stand-in runs, by name (tests may open or close them). */
object CatalogState {
    val highDemandZones = mutableMapOf<String, Boolean>()
    /** Every dispatch-conditions request answered: the place asked for and the answer. */
    val checks = mutableListOf<Pair<JsonObject, Boolean>>()
}

fun catalogRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "catalog.json").readText()).asJsonObject
    val zones: List<JsonObject> = data.getAsJsonArray("highDemandZones").map { it.asJsonObject }
    val unavailableSkus: Set<String> = data.getAsJsonArray("unavailableSkus").map { it.asString }.toSet()
    synchronized(CatalogState) {
        zones.forEach { CatalogState.highDemandZones.putIfAbsent(it.get("name").asString, true) }
    }

    /** Distance in km between two points (haversine). */
    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** The active high-demand zone of the mode that holds the point, if any. */
    fun zoneAt(latitude: Double, longitude: Double, delivery: Boolean): JsonObject? = zones.firstOrNull { zone ->
        val active = synchronized(CatalogState) { CatalogState.highDemandZones[zone.get("name").asString] == true }
        active && zone.get(if (delivery) "delivery" else "pickup").asBoolean &&
            distanceKm(latitude, longitude, zone.get("latitude").asDouble, zone.get("longitude").asDouble) <=
            zone.get("radiusKm").asDouble
    }

    val locations: JsonObject = data.getAsJsonObject("availableLocations")

    /** availablelocations/<mode>: the cities served in that delivery mode, as CitiesResponse decodes them. */
    fun availableLocations(mode: String): (BackendStandIn.Request) -> Pair<Int, JsonElement> = { request ->
        if (request.bearer.isNullOrEmpty()) {
            401 to backend.errors("401", "Sesión no válida")
        } else {
            200 to JsonObject().apply {
                add("errors", com.google.gson.JsonArray())
                add("departments", JsonObject().apply { add("cities", locations.getAsJsonArray(mode).deepCopy()) })
            }
        }
    }

    return mapOf(
        "DO" to availableLocations("DO"),
        "PE" to availableLocations("PE"),
        "dispatchconditions" to dispatch@{ request ->
            if (request.bearer.isNullOrEmpty()) return@dispatch 401 to backend.errors("401", "Sesión no válida")
            val body = request.json()
            val coordinates = body.getAsJsonArray("geoCoordinates")?.map { it.asDouble }.orEmpty()
            if (coordinates.size < 2) {
                return@dispatch 400 to backend.errors("400", "Faltan las coordenadas de la dirección")
            }
            val quantity = body.get("quantity")?.asInt ?: 0
            if (quantity <= 0) return@dispatch 400 to backend.errors("400", "La cantidad debe ser mayor que cero")
            val delivery = body.get("isDelivery")?.asBoolean ?: true
            val sku = body.get("skuId")?.asString.orEmpty()
            // The app sends [latitude, longitude].
            val zone = zoneAt(coordinates[0], coordinates[1], delivery)
            val available = zone == null && sku !in unavailableSkus
            synchronized(CatalogState) { CatalogState.checks.add(body to available) }
            200 to JsonObject().apply {
                addProperty("available", available)
                when {
                    zone != null -> {
                        addProperty("message", zone.get("message").asString)
                        addProperty("nextAvailableDate", zone.get("nextAvailableDate").asString)
                    }
                    !available -> addProperty("message", "El producto no está disponible para este despacho.")
                }
            }
        }
    )
}
