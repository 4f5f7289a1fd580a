// The fashion endpoints of the backend stand-in, from stubs/backend/data/fashion.json:
// searchcategoryproducts (the fashion lists: products of a category path, brand or collection,
// by link and map (category levels, brand, collection, colour, size, price range), sorted by
// orderBy (price, discount), a page from..to; a text in fulltext matches names and barcodes; a search that
// finds no fashion product goes to the product lists' route of PlpRoutes, when served) and
// filters (the brands, colours and sizes of the products a list shows; the same hand-over);
// productdetail/<id> of a fashion product (its variants grouped by size, each with its colour,
// images and its seller's price, discount, instalments, promises and units in stock; any other
// product goes to PdpRoutes' productdetail) and sizeguide (the guide of a brand and category).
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

    val details = data.getAsJsonArray("details").map { it.asJsonObject }
    val sizeGuides = data.getAsJsonArray("sizeGuides").map { it.asJsonObject }
    val otherDetail by lazy { pdpRoutes(backend)["productdetail"] }

    /** The product page's detail of a fashion product: its variants grouped by size. */
    fun detail(productId: String): JsonObject? {
        val extra = details.firstOrNull { it.get("productId").asString == productId } ?: return null
        val product = products.first { it.get("productId").asString == productId }
        val price = product.get("price").asString.toDouble()
        val listPrice = product.get("listPrice").asString.toDouble()
        val quotas = extra.get("installments")?.asInt ?: 0
        fun seller(units: Int) = JsonObject().apply {
            addProperty("sellerId", product.get("sellerId").asString)
            addProperty("sellerName", "Éxito")
            addProperty("price", price)
            addProperty("listPrice", listPrice)
            addProperty("discountPercentage", Math.round((price - listPrice) / listPrice * 1000) / 10.0)
            addProperty("discount", listPrice - price)
            addProperty("hasFreeShipping", price >= 100000)
            addProperty("availableUnits", units)
            extra.get("promises")?.let { add("promises", it.deepCopy()) }
            if (quotas > 0) add("installments", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("totalValue", price)
                    addProperty("quotas", quotas)
                    addProperty("quotaValue", price / quotas)
                    addProperty("label", "Sin intereses")
                    addProperty("detail", "Con tarjeta Éxito")
                })
            })
        }
        val variants = extra.getAsJsonArray("variants").map { it.asJsonObject }
        return JsonObject().apply {
            addProperty("productId", productId)
            addProperty("itemId", productId)
            addProperty("name", product.get("name").asString)
            addProperty("brand", product.get("brand").asString)
            addProperty("description", extra.get("description").asString)
            add("categoryIds", extra.getAsJsonArray("categoryIds").deepCopy())
            add("categories", product.getAsJsonArray("categories").deepCopy())
            add("images", variants.first().getAsJsonArray("images").deepCopy())
            extra.get("specifications")?.let { add("specifications", it.deepCopy()) }
            extra.get("benefits")?.let { add("benefits", it.deepCopy()) }
            add("sizeGroups", JsonArray().apply {
                variants.groupBy { it.get("size").asString }.forEach { (size, group) ->
                    add(JsonObject().apply {
                        addProperty("size", size)
                        add("items", JsonArray().apply {
                            group.forEach { variant ->
                                add(JsonObject().apply {
                                    addProperty("skuId", variant.get("skuId").asString)
                                    addProperty("title", product.get("name").asString)
                                    addProperty("subtitle", product.get("brand").asString)
                                    addProperty("color", variant.get("color").asString)
                                    add("images", variant.getAsJsonArray("images").deepCopy())
                                    add("sellers", JsonArray().apply { add(seller(variant.get("units").asInt)) })
                                })
                            }
                        })
                    })
                }
            })
        }
    }

    return mapOf(
        // productdetail/<id>: a fashion product by its id or one of its SKUs; others go to PdpRoutes.
        "productdetail" to detail@{ request ->
            val id = request.path.trimEnd('/').substringAfterLast('/')
            val productId = details.firstOrNull { d ->
                d.get("productId").asString == id || d.getAsJsonArray("variants").any { it.asJsonObject.get("skuId").asString == id }
            }?.get("productId")?.asString
            when {
                productId == null -> otherDetail?.invoke(request) ?: (404 to backend.errors("404", "Producto no encontrado"))
                !authorized(request) -> 401 to backend.errors("401", "Sesión no válida")
                else -> 200 to backend.ok("data", detail(productId)!!)
            }
        },
        // sizeguide?productName&brand&categories: the guide of the product's brand and category.
        "sizeguide" to guide@{ request ->
            if (!authorized(request)) return@guide 401 to backend.errors("401", "Sesión no válida")
            val brand = text(request.param("brand"))
            val category = request.param("categories").orEmpty()
            val guide = sizeGuides.firstOrNull { text(it.get("brand").asString) == brand && (category.isEmpty() || it.get("category").asString == category) }
                ?: return@guide 200 to backend.errors("404", "Este producto no tiene guía de tallas")
            200 to JsonObject().apply {
                add("errors", JsonArray())
                add("sizeGuide", JsonObject().apply {
                    addProperty("url", guide.get("url").asString)
                    addProperty("title", guide.get("title").asString)
                })
            }
        },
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
