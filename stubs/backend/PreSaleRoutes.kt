// The pre-sale endpoints of the backend stand-in, from stubs/backend/data/presale.json: the catalog's
// searchcategoryproducts asked for a pre-sale product's barcode (EAN) as its fulltext answers that
// product, with its arrival date, SKU, units and prices (other searches go on to the fashion and
// product-list routes); the profile's choosebuyandpickup for a pre-sale pickup point (its
// dependencyCode, as the Firestore appConfig/nativePresale names them) keeps it per order form in
// PreSaleState (other stores go on to the delivery routes).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File

/** The pre-sale pickup point chosen for each order form, and the barcodes searched (tests read them). */
object PreSaleState {
    val pickups = mutableMapOf<String, String>()
    val searches = mutableListOf<String>()
}

fun preSaleRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "presale.json").readText()).asJsonObject
    val products = data.getAsJsonArray("products").map { it.asJsonObject }
    val pickupPoints = data.getAsJsonArray("pickupPoints").map { it.asString }.toSet()
    val otherSearch by lazy { fashionRoutes(backend)["searchcategoryproducts"] }
    val otherPickup by lazy { deliveryRoutes(backend)["choosebuyandpickup"] }

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    return mapOf(
        "searchcategoryproducts" to search@{ request ->
            if (request.bearer.isNullOrEmpty()) return@search unauthorized()
            val fulltext = request.param("fulltext").orEmpty().trim()
            if (fulltext.isNotEmpty() && fulltext.all { it.isDigit() }) synchronized(PreSaleState) { PreSaleState.searches.add(fulltext) }
            val found = products.filter { it.get("barcode").asString == fulltext }
            if (found.isEmpty()) otherSearch?.let { return@search it(request) }
            200 to backend.ok("categoryProducts", JsonObject().apply {
                add("products", JsonArray().apply { found.forEach { add(it.deepCopy().apply { remove("barcode") }) } })
                addProperty("total", found.size)
            })
        },
        "choosebuyandpickup" to pickup@{ request ->
            val body = request.json()
            val orderFormId = body.get("orderFormId")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val code = body.get("dependencyCode")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            if (code !in pickupPoints) return@pickup otherPickup?.invoke(request) ?: (404 to backend.errors("404", "No existe la tienda $code"))
            when {
                request.bearer.isNullOrBlank() -> unauthorized()
                orderFormId.isBlank() -> 400 to backend.errors("400", "Falta el carrito")
                else -> {
                    synchronized(PreSaleState) { PreSaleState.pickups[orderFormId] = code }
                    200 to JsonObject().apply {
                        add("errors", JsonArray())
                        add("data", JsonPrimitive(true))
                    }
                }
            }
        }
    )
}
