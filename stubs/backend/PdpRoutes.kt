// The product-detail endpoint of the backend stand-in (catalog service): productdetail/<itemId>
// answers the product of that item from stubs/backend/data/pdp.json (name, images, categories,
// items with their SKUs and sellers, tags, the meat product's cuts and unit notice), in the shape
// ProductDetailResponse decodes; an unknown item is a 404 with the service's error. The product's
// itemGroups are built from its items, as the product page reads its first item there.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun pdpRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "pdp.json").readText()).asJsonObject
    val products: List<JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }

    /** The product whose item has this id, with its items also given as one item group. */
    fun detail(itemId: String): JsonObject? = products.firstOrNull { product ->
        product.get("itemId").asString == itemId || product.getAsJsonArray("items").any { it.asJsonObject.get("itemId").asString == itemId }
    }?.deepCopy()?.also { product ->
        val group = JsonObject().apply { add("items", product.getAsJsonArray("items").deepCopy()) }
        product.add("itemGroups", JsonArray().apply { add(group) })
    }

    return mapOf(
        // productdetail/<itemId>: the detail of the product that holds the item.
        "productdetail" to { request ->
            val itemId = request.path.trimEnd('/').substringAfterLast('/')
            when {
                request.bearer.isNullOrEmpty() -> 401 to backend.errors("401", "Sesión no válida")
                else -> detail(itemId)?.let { 200 to backend.ok("data", it) }
                    ?: (404 to backend.errors("404", "Producto no encontrado"))
            }
        }
    )
}
