// The shopping endpoints of the backend stand-in, from stubs/backend/data/shopping.json: the
// catalog's menu, departments, web recommendations, reviews, wish-list items (a bare array) and a
// department's products and facets (catalog service),
// the cart's unit limit rules (getunitlimitrule, getunitlimitrulev2) and the search service's
// most searched terms (MostWanted), by partner.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun shoppingRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "shopping.json").readText()).asJsonObject
    val products: List<JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    fun array(items: List<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it.deepCopy()) } }

    /** The limits of the request's partner; null when the partner has none. */
    fun limitsOf(request: BackendStandIn.Request): JsonArray? =
        data.getAsJsonObject("unitLimitRules").getAsJsonArray(request.headers["partnerid"].orEmpty())

    return mapOf(
        "getunitlimitrule" to { request ->
            val limits = limitsOf(request)
            when {
                !authorized(request) -> unauthorized()
                limits == null -> 404 to backend.errors("404", "Aliado sin reglas de unidades")
                else -> 200 to backend.ok("data", limits.deepCopy())
            }
        },
        "getunitlimitrulev2" to { request ->
            val limits = limitsOf(request)
            when {
                !authorized(request) -> unauthorized()
                limits == null -> 404 to backend.errors("404", "Aliado sin reglas de unidades")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    add("limits", limits.deepCopy())
                    addProperty("jsonRules", limits.toString())
                })
            }
        },
        "MostWanted" to { request ->
            // The most searched terms of the request's partner.
            val terms = data.getAsJsonObject("mostWanted").getAsJsonArray(request.headers["partnerid"].orEmpty())
            when {
                !authorized(request) -> unauthorized()
                terms == null -> 404 to backend.errors("404", "Aliado sin búsquedas")
                else -> 200 to backend.ok("items", terms.deepCopy())
            }
        },
        "menu" to { request ->
            if (!authorized(request)) unauthorized() else 200 to backend.ok("data", data.getAsJsonArray("menu").deepCopy())
        },
        "departments" to { request ->
            if (!authorized(request)) unauthorized() else 200 to backend.ok("departments", data.getAsJsonArray("departments").deepCopy())
        },
        "webrecommendation" to recommend@{ request ->
            // Other products of the departments of the products asked about.
            if (!authorized(request)) return@recommend unauthorized()
            val asked = request.json().getAsJsonArray("products")?.map { it.asString }.orEmpty()
            val departments = products.filter { it.get("productId").asString in asked }.map { it.get("department").asString }.toSet()
            val recommended = products.filter { it.get("department").asString in departments && it.get("productId").asString !in asked }
                .map { it.get("productId") }
            200 to JsonObject().apply {
                add("errors", JsonArray())
                add("recommendations", array(recommended))
            }
        },
        "ratingsandreviews" to { request ->
            // The rating summary (average and count) of each reviewed product asked for, as a JSON array.
            if (!authorized(request)) {
                unauthorized()
            } else {
                val asked = request.param("productsIds").orEmpty().split(',').map { it.trim() }
                val byProduct = data.getAsJsonArray("reviews").map { it.asJsonObject }.groupBy { it.get("productId").asString }
                    .filterKeys { it in asked }
                200 to JsonArray().apply {
                    byProduct.forEach { (productId, reviews) ->
                        add(JsonObject().apply {
                            addProperty("productId", productId)
                            addProperty("average", reviews.map { it.get("rating").asDouble }.average())
                            addProperty("totalReviews", reviews.size)
                        })
                    }
                }
            }
        },
        "wishlistitemsgraphql" to { request ->
            // The items of the lists of the user whose token asks.
            val user = backend.userByToken(request.bearer)
            if (user == null) {
                unauthorized()
            } else {
                val id = user.getAsJsonObject("profile").get("id").asString
                200 to (data.getAsJsonObject("wishListItems").getAsJsonArray(id)?.deepCopy() ?: JsonArray())
            }
        },
        "departmentproducts" to { request ->
            // A page (from..to) of the department's products, by price when asked.
            val department = request.param("department").orEmpty()
            val of = products.filter { it.get("department").asString.equals(department, ignoreCase = true) }.let { of ->
                when (request.param("orderBy")) {
                    "OrderByPriceASC" -> of.sortedBy { it.get("price").asDouble }
                    "OrderByPriceDESC" -> of.sortedByDescending { it.get("price").asDouble }
                    else -> of
                }
            }
            val from = request.param("from")?.toIntOrNull() ?: 0
            val to = request.param("to")?.toIntOrNull() ?: (from + 19)
            if (!authorized(request)) unauthorized() else 200 to backend.ok("products", JsonArray().apply {
                of.drop(from).take((to - from + 1).coerceAtLeast(0)).forEach { product ->
                    add(JsonObject().apply {
                        addProperty("id", product.get("productId").asString)
                        addProperty("sku", product.get("sku").asString)
                        addProperty("name", product.get("name").asString)
                        addProperty("category", product.get("category").asString)
                        addProperty("value", product.get("price").asDouble)
                    })
                }
            })
        },
        "departmentfacets" to { request ->
            // The department's categories, each with how many of its products it holds.
            val department = request.param("department").orEmpty()
            val counts = products.filter { it.get("department").asString.equals(department, ignoreCase = true) }
                .groupingBy { it.get("category").asString }.eachCount()
            if (!authorized(request)) unauthorized() else 200 to backend.ok("facets", JsonObject().apply {
                add("facets", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("name", "Categorías")
                        add("values", JsonArray().apply {
                            counts.forEach { (name, count) ->
                                add(JsonObject().apply {
                                    addProperty("name", name)
                                    addProperty("link", "${department.lowercase()}/${name.lowercase()}")
                                    addProperty("quantity", count)
                                })
                            }
                        })
                    })
                })
            })
        }
    )
}
