// The fashion endpoints of the backend stand-in, from stubs/backend/data/fashion.json:
// searchcategoryproducts (the fashion lists: products of a category path, brand or collection,
// by link and map (category levels, brand, collection, colour, size, price range), sorted by
// orderBy (price, discount), a page from..to; a text in fulltext matches names and barcodes; a search that
// finds no fashion product goes to the product lists' route of PlpRoutes, when served) and
// filters (the brands, colours and sizes of the products a list shows; the same hand-over).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Locale

/** What the fashion screens asked for while the stand-in runs (tests read it). */
object FashionState {
    /** The (link, map) of each product search served. */
    val searches = mutableListOf<Pair<String, String>>()
    /** The orderBy of each product search served. */
    val orders = mutableListOf<String>()
}

fun fashionRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "fashion.json").readText()).asJsonObject
    val products = data.getAsJsonArray("products").map { it.asJsonObject }

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun text(value: String?): String = (value ?: "").trim('/').lowercase(Locale.ROOT)

    /** Whether a product is one of the list the link and map name (each map key one link segment). */
    fun matches(product: JsonObject, link: String, map: String): Boolean {
        if (map.isBlank()) return true
        val parts = text(link).split('/')
        val keys = map.split(',')
        val categories = product.getAsJsonArray("categories").map { text(it.asString).split('/') }
        return keys.withIndex().all { (i, key) ->
            val value = parts.getOrNull(i) ?: return@all true
            when {
                key == "brand" -> text(product.get("brand")?.asString) == value
                key == "productClusterIds" -> product.getAsJsonArray("collections").any { it.asString == value }
                key == "color" -> product.getAsJsonArray("colors").any { text(it.asString) == value }
                key == "size" -> product.getAsJsonArray("sizes").any { text(it.asString) == value }
                key == "priceRange" -> value.split(" to ").let { range ->
                    val price = product.get("price").asString.toDouble()
                    price >= (range.getOrNull(0)?.toDoubleOrNull() ?: 0.0) && price <= (range.getOrNull(1)?.toDoubleOrNull() ?: Double.MAX_VALUE)
                }
                key.startsWith("category-") -> {
                    val level = key.removePrefix("category-").toIntOrNull()?.minus(1) ?: return@all false
                    categories.any { it.getOrNull(level) == value }
                }
                else -> false
            }
        }
    }

    fun search(fulltext: String, link: String, map: String): List<JsonObject> = products.filter { product ->
        matches(product, link, map) && (fulltext.isBlank() ||
            text(product.get("productTitle").asString).contains(text(fulltext)) ||
            product.get("barcode")?.asString == fulltext.trim())
    }

    // Searches that match no fashion product go to the product lists' own route, when one is served.
    val otherSearch by lazy { plpRoutes(backend)["searchcategoryproducts"] }
    val otherFilters by lazy { plpRoutes(backend)["filters"] }

    return mapOf(
        "searchcategoryproducts" to search@{ request ->
            if (!authorized(request)) return@search 401 to backend.errors("401", "Sesión no válida")
            val link = request.param("link").orEmpty()
            val map = request.param("map").orEmpty()
            synchronized(FashionState) {
                FashionState.searches.add(link to map)
                FashionState.orders.add(request.param("orderBy").orEmpty())
            }
            val found = search(request.param("fulltext").orEmpty(), link, map).let { list ->
                fun price(product: JsonObject) = product.get("price").asString.toDouble()
                fun discount(product: JsonObject) = (product.get("listPrice")?.asString?.toDouble() ?: price(product)) - price(product)
                when (request.param("orderBy")) {
                    "OrderByPriceASC" -> list.sortedBy { price(it) }
                    "OrderByPriceDESC" -> list.sortedByDescending { price(it) }
                    "OrderByBestDiscountDESC" -> list.sortedByDescending { discount(it) }
                    else -> list
                }
            }
            if (found.isEmpty()) otherSearch?.let { return@search it(request) }
            val from = request.param("from")?.toIntOrNull() ?: 0
            val to = request.param("to")?.toIntOrNull() ?: (from + 19)
            val page = found.drop(from).take((to - from + 1).coerceAtLeast(0))
            200 to JsonObject().apply {
                add("errors", JsonArray())
                add("categoryProducts", JsonObject().apply {
                    add("products", JsonArray().apply { page.forEach { add(it.deepCopy()) } })
                    addProperty("total", found.size)
                })
            }
        },
        "filters" to filters@{ request ->
            if (!authorized(request)) return@filters 401 to backend.errors("401", "Sesión no válida")
            val link = listOf("department", "category", "subcategory").mapNotNull { request.param(it)?.takeIf { v -> v.isNotBlank() } }
            val brand = request.param("brand").orEmpty()
            val shown = products.filter { product ->
                matches(product, link.joinToString("/"), List(link.size) { "category-${it + 1}" }.joinToString(",")) &&
                    (brand.isBlank() || text(product.get("brand")?.asString) == text(brand))
            }
            if (shown.isEmpty()) otherFilters?.let { return@filters it(request) }
            fun facet(name: String, key: String, values: List<String>) = JsonObject().apply {
                addProperty("name", name)
                addProperty("key", key)
                add("values", JsonArray().apply {
                    values.groupingBy { it }.eachCount().forEach { (value, count) ->
                        add(JsonObject().apply { addProperty("name", value); addProperty("link", value.lowercase(Locale.ROOT)); addProperty("quantity", count) })
                    }
                })
            }
            200 to JsonObject().apply {
                add("facets", JsonArray().apply {
                    add(facet("Marca", "brand", shown.map { it.get("brand").asString }))
                    add(facet("Color", "color", shown.flatMap { p -> p.getAsJsonArray("colors").map { it.asString } }))
                    add(facet("Talla", "size", shown.flatMap { p -> p.getAsJsonArray("sizes").map { it.asString } }))
                })
                add("orderBy", data.getAsJsonArray("orderBy").deepCopy())
            }
        }
    )
}
