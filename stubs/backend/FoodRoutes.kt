// The food area's endpoints of the backend stand-in, from stubs/backend/data/food.json:
// the web checkout's pages (checkout-io, the page the cart's web view loads; placeorder, which the
// page's button posts to; orderPlaced, the confirmation page the page goes to). Placing an order
// takes the lines of that order form's cart (CartState) into an order and empties the cart.
// The stand-in answers JSON only, so a page is a JSON string holding its HTML. The search
// service's suggestions (SearchSuggestions) are those of the request's partner holding the term.
// lastcraving gives the customer's usual products her cart lacks; SearchProducts the food home's
// offers by link; smartwishlist the customer's usual products (the food home's frequent products).
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File

/** The orders placed through the web checkout while the stand-in runs (tests read them). */
object FoodState {
    class Order(val orderId: String, val orderFormId: String, val lines: Map<String, Int>)

    val orders = mutableListOf<Order>()
}

fun foodRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "food.json").readText()).asJsonObject
    val checkout = data.getAsJsonObject("checkout")

    return mapOf(
        "checkout-io" to { _ -> 200 to JsonPrimitive(checkout.get("page").asString) },
        "placeorder" to place@{ request ->
            val orderFormId = request.json().get("orderFormId")?.asString.orEmpty()
            val order = synchronized(CartState) {
                val cart = CartState.carts[orderFormId]
                if (cart == null || cart.lines.isEmpty()) return@place 400 to backend.errors("400", checkout.get("emptyCart").asString)
                FoodState.Order("${checkout.get("orderPrefix").asString}${FoodState.orders.size + 1}", orderFormId, LinkedHashMap(cart.lines))
                    .also { cart.lines.clear() }
            }
            synchronized(FoodState) { FoodState.orders.add(order) }
            200 to JsonObject().apply {
                add("errors", com.google.gson.JsonArray())
                addProperty("orderId", order.orderId)
                addProperty("redirect", "checkout/orderPlaced?og=${order.orderId}")
            }
        },
        "SearchSuggestions" to { request ->
            val term = request.param("term").orEmpty().trim()
            val suggestions = data.getAsJsonObject("searchSuggestions").getAsJsonArray(request.headers["partnerid"].orEmpty())
                ?.filter { it.asString.contains(term, ignoreCase = true) }
            when {
                request.bearer.isNullOrEmpty() || request.headers["authorizationapp"].isNullOrEmpty() ->
                    401 to backend.errors("401", "Sesión no válida")
                suggestions == null -> 404 to backend.errors("404", "Aliado sin sugerencias")
                else -> 200 to JsonObject().apply {
                    add("errors", com.google.gson.JsonArray())
                    add("suggestions", com.google.gson.JsonArray().apply { suggestions.forEach { add(it) } })
                }
            }
        },
        "orderPlaced" to { _ -> 200 to JsonPrimitive(checkout.get("placedPage").asString) },
        // The products a customer may have forgotten: those of her usual list (by the customer's
        // document, which must be the signed-in user's) that her cart does not hold yet, as a bare
        // JSON array of item ids.
        "lastcraving" to { request ->
            val user = backend.userByToken(request.bearer)
            val body = request.json()
            val customerId = body.get("customerId")?.asString.orEmpty()
            val inCart = body.getAsJsonArray("itemsInCart")?.map { it.asString }?.toSet() ?: emptySet()
            when {
                user == null -> 401 to backend.errors("401", "Sesión no válida")
                customerId.isEmpty() || customerId != user.get("document").asString ->
                    400 to backend.errors("400", "Cliente no válido")
                else -> 200 to com.google.gson.JsonArray().apply {
                    data.getAsJsonObject("lastCraving").getAsJsonArray(customerId)
                        ?.map { it.asString }?.filter { it !in inCart }?.forEach { add(it) }
                }
            }
        },
        // The smart wish list (the food home's frequent products): the item ids of the usual list of
        // the customer whose document is asked, which must be the signed-in user's.
        "smartwishlist" to { request ->
            val user = backend.userByToken(request.bearer)
            val document = request.json().get("document")?.asString.orEmpty()
            when {
                user == null -> 401 to backend.errors("401", "Sesión no válida")
                document.isEmpty() || document != user.get("document").asString ->
                    400 to backend.errors("400", "Cliente no válido")
                else -> 200 to backend.ok("items", com.google.gson.JsonArray().apply {
                    data.getAsJsonObject("lastCraving").getAsJsonArray(document)?.forEach { add(it) }
                })
            }
        },
        // The food home's offers carousel: the products under the link's segments (department,
        // category, brand or collection), the page from _from to _to.
        "SearchProducts" to { request ->
            val segments = request.param("link").orEmpty().split('/').filter { it.isNotBlank() }.map { it.lowercase() }
            val from = request.param("_from")?.toIntOrNull() ?: 0
            val to = request.param("_to")?.toIntOrNull() ?: 19
            val found = data.getAsJsonArray("searchProducts").map { it.asJsonObject }.filter { product ->
                val keys = (product.getAsJsonArray("categories").map { it.asString } +
                    product.get("brand").asString + product.getAsJsonArray("clusters").map { it.asString }).map { it.lowercase() }
                segments.all { it in keys }
            }
            if (request.bearer.isNullOrEmpty()) 401 to backend.errors("401", "Sesión no válida")
            else 200 to backend.ok("products", com.google.gson.JsonArray().apply {
                found.drop(from).take((to - from + 1).coerceAtLeast(0)).forEach { add(it.deepCopy()) }
            })
        }
    )
}
