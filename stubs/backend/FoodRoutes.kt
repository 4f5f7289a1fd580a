// The food area's endpoints of the backend stand-in (issue 9), from stubs/backend/data/food.json:
// the web checkout's pages (checkout-io, the page the cart's web view loads; placeorder, which the
// page's button posts to; orderPlaced, the confirmation page the page goes to). Placing an order
// takes the lines of that order form's cart (CartState) into an order and empties the cart.
// The stand-in answers JSON only, so a page is a JSON string holding its HTML. The search
// service's suggestions (SearchSuggestions) are those of the request's partner: the stand-in sees
// a request's path and headers, not its query (?term=), so it cannot narrow them to the term.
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
            val suggestions = data.getAsJsonObject("searchSuggestions").getAsJsonArray(request.headers["partnerid"].orEmpty())
            when {
                request.bearer.isNullOrEmpty() || request.headers["authorizationapp"].isNullOrEmpty() ->
                    401 to backend.errors("401", "Sesión no válida")
                suggestions == null -> 404 to backend.errors("404", "Aliado sin sugerencias")
                else -> 200 to JsonObject().apply {
                    add("errors", com.google.gson.JsonArray())
                    add("suggestions", suggestions.deepCopy())
                }
            }
        },
        "orderPlaced" to { _ -> 200 to JsonPrimitive(checkout.get("placedPage").asString) }
    )
}
