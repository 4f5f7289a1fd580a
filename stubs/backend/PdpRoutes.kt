// The product-detail endpoint of the backend stand-in (catalog service): productdetail/<itemId>
// answers the product of that item from stubs/backend/data/pdp.json (name, images, categories,
// items with their SKUs and sellers, tags, the meat product's cuts and unit notice), in the shape
// ProductDetailResponse decodes; an unknown item is a 404 with the service's error. The product's
// itemGroups are built from its items, as the product page reads its first item there.
// addproductswishlist puts products in one of the user's lists (ListsState, the lists' own
// stand-in state): a product already in the list is answered 304, a full list limit_reached.
// productsdetail answers the short detail (id, name, brand, image, price) of the products asked for.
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
    val listLimit = data.get("listProductLimit").asInt

    /** The signed-in user's id (the app's session is the bearer token), or null. */
    fun userId(request: BackendStandIn.Request): String? =
        backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("id")?.asString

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
        },
        // Products into one of the user's lists.
        "addproductswishlist" to { request ->
            val userId = userId(request)
            val body = request.json()
            val listId = body.get("listId")?.asString.orEmpty()
            val added = body.getAsJsonArray("products")?.map { it.asString } ?: emptyList()
            if (userId == null) 401 to backend.errors("401", "Sesión no válida")
            else synchronized(ListsState) {
                val list = ListsState.lists[userId]?.firstOrNull { it.id == listId }
                when {
                    list == null -> 404 to backend.errors("404", "Lista no encontrada")
                    added.isNotEmpty() && list.products.containsAll(added) -> 304 to JsonObject()
                    list.products.size + added.count { it !in list.products } > listLimit ->
                        200 to backend.errors("limit_reached", "La lista llegó al límite de productos")
                    else -> {
                        added.filter { it !in list.products }.forEach { list.products.add(it) }
                        200 to backend.ok("data", JsonObject().apply {
                            addProperty("listId", list.id)
                            add("added", JsonArray().apply { added.forEach { add(it) } })
                            addProperty("productsQuantity", list.products.size)
                        })
                    }
                }
            }
        },
        // The short detail of the products asked for (a JSON list of item ids).
        "productsdetail" to { request ->
            val ids = if (request.body.isBlank()) emptyList() else JsonParser.parseString(request.body).asJsonArray.map { it.asString }
            200 to backend.ok("data", JsonArray().apply {
                ids.mapNotNull { detail(it) }.forEach { product ->
                    val seller = product.getAsJsonArray("items")[0].asJsonObject.getAsJsonArray("sellers")[0].asJsonObject
                    add(JsonObject().apply {
                        addProperty("id", product.get("itemId").asString)
                        addProperty("name", product.get("name").asString)
                        addProperty("image", product.getAsJsonArray("images")?.firstOrNull()?.asString)
                        addProperty("offerPrice", seller.get("price").asDouble)
                        addProperty("oldPrice", seller.get("listPrice").asDouble)
                    })
                }
            })
        }
    )
}
