// The catalogue endpoints of the backend stand-in that the departments' categories and the product
// lists call, from stubs/backend/data/plp.json: departmentsandcategories (each department with its
// categories and subcategories); searchcategoryproducts (a page, from..to, of the
// products whose category path, brand, collection or price range match the link and map asked
// for, or whose title holds the search term, in the sort asked for); facets (the categories under
// a link, with their counts); filters (the brands of the products a list holds).
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun plpRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "plp.json").readText()).asJsonObject

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    val products: List<JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }

    return mapOf(
        "departmentsandcategories" to { request ->
            if (!authorized(request)) {
                unauthorized()
            } else {
                200 to backend.ok("data", JsonObject().apply {
                    add("departments", data.getAsJsonArray("departmentsAndCategories").deepCopy())
                })
            }
        },
        "searchcategoryproducts" to search@{ request ->
            if (request.bearer.isNullOrEmpty()) return@search unauthorized()
            val matched = matching(products, request.param("fulltext") ?: "", request.param("link") ?: "", request.param("map") ?: "")
            val sorted = sortProducts(matched, request.param("orderBy") ?: "")
            val from = request.param("from")?.toIntOrNull() ?: 0
            val to = request.param("to")?.toIntOrNull() ?: (from + 19)
            val page = com.google.gson.JsonArray()
            sorted.drop(from).take((to - from + 1).coerceAtLeast(0)).forEach { page.add(served(it)) }
            200 to backend.ok("categoryProducts", JsonObject().apply {
                add("products", page)
                addProperty("total", sorted.size)
            })
        },
        "facets" to facets@{ request ->
            if (request.bearer.isNullOrEmpty()) return@facets unauthorized()
            val link = request.param("link") ?: ""
            val level = link.split('/').filter { it.isNotEmpty() }.size
            val counts = linkedMapOf<String, Int>()
            for (product in matching(products, request.param("fulltext") ?: "", link, request.param("map") ?: "")) {
                val name = categoryPath(product).getOrNull(level) ?: continue
                counts[name] = (counts[name] ?: 0) + 1
            }
            200 to com.google.gson.JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("name", "Categorías")
                    addProperty("key", "category-${level + 1}")
                    add("values", com.google.gson.JsonArray().apply {
                        counts.forEach { (name, count) ->
                            add(JsonObject().apply {
                                addProperty("name", name)
                                addProperty("link", name.lowercase())
                                addProperty("quantity", count)
                            })
                        }
                    })
                })
            }
        },
        "filters" to filters@{ request ->
            if (request.bearer.isNullOrEmpty()) return@filters unauthorized()
            val parts = listOf(request.param("department"), request.param("category"), request.param("subcategory"))
                .map { it.orEmpty() }.filter { it.isNotEmpty() }
            val brand = request.param("brand").orEmpty()
            val scope = products.filter { product ->
                val path = categoryPath(product).map(::plain)
                parts.withIndex().all { (i, part) -> path.getOrNull(i) == plain(part) } &&
                    (brand.isEmpty() || plain(product.get("brand").asString) == plain(brand))
            }
            val brands = scope.groupBy { it.get("brand").asString }
            200 to JsonObject().apply {
                add("facets", com.google.gson.JsonArray().apply {
                    if (brands.isNotEmpty()) add(JsonObject().apply {
                        addProperty("name", "Marca")
                        addProperty("key", "brand")
                        add("values", com.google.gson.JsonArray().apply {
                            brands.forEach { (name, list) ->
                                add(JsonObject().apply {
                                    addProperty("name", name)
                                    addProperty("link", name.lowercase())
                                    addProperty("quantity", list.size)
                                })
                            }
                        })
                    })
                })
                add("orderBy", com.google.gson.JsonArray().apply {
                    listOf("OrderByScoreDESC", "OrderByPriceASC", "OrderByPriceDESC", "OrderByTopSaleDESC", "OrderByBestDiscountDESC").forEach { add(it) }
                })
            }
        }
    )
}

/** Lower case without accents or spaces, so "Lácteos", "lacteos" and "LACTEOS" match. */
private fun plain(value: String): String =
    java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase().trim()

/** The product's longest category path as its levels ("/Mercado/Despensa/Arroz/" → Mercado, Despensa, Arroz). */
private fun categoryPath(product: JsonObject): List<String> =
    product.getAsJsonArray("categories").map { it.asString }.maxByOrNull { it.length }.orEmpty().split('/').filter { it.isNotEmpty() }

/**
 * The products the search term (in the title) and each link segment with its map key match:
 * category-N (the path's level N), brand, productClusterIds (a collection), priceRange ("a TO b").
 * A search with filters sends link and map without their separators: then only the term counts.
 */
private fun matching(products: List<JsonObject>, fulltext: String, link: String, map: String): List<JsonObject> {
    val keys = map.split(',').filter { it.isNotEmpty() }
    val values = link.split('/').filter { it.isNotEmpty() }
    val pairs = if (keys.size == values.size) keys.zip(values) else emptyList()
    if (fulltext.isEmpty() && pairs.isEmpty()) return emptyList()
    return products.filter { product ->
        val title = plain(product.get("productTitle").asString)
        (fulltext.isEmpty() || plain(fulltext).split(' ').filter { it.isNotEmpty() }.all { title.contains(it) }) &&
            pairs.all { (key, value) ->
                when {
                    key.startsWith("category-") -> categoryPath(product).map(::plain)
                        .getOrNull((key.removePrefix("category-").toIntOrNull() ?: 1) - 1) == plain(value)
                    key == "brand" -> plain(product.get("brand").asString) == plain(value)
                    key == "productClusterIds" -> product.getAsJsonArray("collections").any { it.asString == value }
                    key == "priceRange" -> value.split(" TO ").mapNotNull { it.trim().toDoubleOrNull() }.let { range ->
                        val price = product.get("price").asString.toDouble()
                        range.size == 2 && price >= range[0] && price <= range[1]
                    }
                    else -> true
                }
            }
    }
}

/** The catalogue's sorts; the data set's order is the relevance order. */
private fun sortProducts(products: List<JsonObject>, orderBy: String): List<JsonObject> {
    fun price(p: JsonObject) = p.get("price").asString.toDouble()
    fun discount(p: JsonObject) = p.get("listPrice").asString.toDouble() - price(p)
    return when (orderBy) {
        "OrderByPriceASC" -> products.sortedBy(::price)
        "OrderByPriceDESC" -> products.sortedByDescending(::price)
        "OrderByTopSaleDESC" -> products.sortedByDescending { it.get("sales").asInt }
        "OrderByBestDiscountDESC" -> products.sortedByDescending(::discount)
        else -> products
    }
}

/** The product as the catalogue serves it (without the data set's own sales and collections). */
private fun served(product: JsonObject): JsonObject = product.deepCopy().apply {
    remove("sales")
    remove("collections")
}
