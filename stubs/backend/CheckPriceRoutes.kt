// The price checker's endpoints of the backend stand-in: the store whose coverage holds a position
// (coveragestore: the nearest store and whether the position is within its radius), the cities
// with stores that check prices (citiescheckprice) and a barcode's price at a store (checkprice,
// from the offer engine's prices in stubs/backend/data/discounts.json); the stores are in
// stubs/backend/data/checkprice.json.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

fun checkPriceRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.checkPriceData", "stubs/backend/data/checkprice.json")).readText()).asJsonObject
    val stores = data.getAsJsonArray("stores").map { it.asJsonObject }
    val radius = data.get("coverageMetres").asDouble
    val prices by lazy {
        JsonParser.parseString(File("stubs/backend/data/discounts.json").readText()).asJsonObject
            .getAsJsonObject("offers").getAsJsonArray("prices").map { it.asJsonObject }
    }

    fun signedIn(request: BackendStandIn.Request) =
        backend.userByToken(request.bearer) != null && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized() = 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")

    /** Metres between two positions on the Earth (haversine). */
    fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 6_371_000.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    return mapOf(
        "coveragestore" to { request ->
            val body = request.json()
            val lat = body.get("latitude")?.asDouble
            val lng = body.get("longitude")?.asDouble
            when {
                !signedIn(request) -> unauthorized()
                request.headers["siteid"].isNullOrEmpty() -> 400 to backend.errors("400", "Falta el sitio")
                lat == null || lng == null -> 400 to backend.errors("400", "Falta la ubicaci\u00f3n")
                else -> {
                    val (store, distance) = stores
                        .map { it to metres(lat, lng, it.get("latitude").asDouble, it.get("longitude").asDouble) }
                        .minBy { it.second }
                    200 to backend.ok("data", JsonObject().apply {
                        addProperty("storeCode", store.get("storeCode").asString)
                        addProperty("storeName", store.get("storeName").asString)
                        addProperty("distance", Math.round(distance).toDouble())
                        addProperty("inCoverage", distance <= radius)
                    })
                }
            }
        },
        "citiescheckprice" to { request ->
            if (!signedIn(request)) unauthorized()
            else 200 to backend.ok("data", JsonArray().apply {
                stores.distinctBy { it.get("cityCode").asString }.forEach { store ->
                    add(JsonObject().apply {
                        addProperty("code", store.get("cityCode").asString)
                        addProperty("cityName", store.get("cityName").asString)
                        addProperty("departmentId", store.get("departmentId").asString)
                    })
                }
            })
        },
        "checkprice" to { request ->
            val body = request.json()
            val product = prices.firstOrNull { it.get("barcode").asString == body.get("codeBar")?.asString }
            when {
                !signedIn(request) -> unauthorized()
                stores.none { it.get("storeCode").asString == body.get("dependency")?.asString } -> 404 to backend.errors("404", "La tienda no existe")
                product == null -> 404 to backend.errors("404", "Producto no encontrado")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    val regular = product.get("regularPrice").asDouble
                    addProperty("codeBar", product.get("barcode").asString)
                    addProperty("plu", product.get("plu").asString)
                    addProperty("name", product.get("name").asString)
                    addProperty("price", regular)
                    addProperty("offerPrice", regular * (100 - product.get("discountPercent").asDouble) / 100)
                })
            }
        }
    )
}
