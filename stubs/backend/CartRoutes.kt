// The cart endpoints of the backend stand-in (cart service): getcart, addcart, updatecart,
// removecart and syncorderform. Each order form's cart (its lines and sales channel) is kept in
// memory by order form id; products come from stubs/backend/data/cart.json. syncorderform gives a
// new order form its id and answers with the server's version of the form, as the app stores it.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** The carts kept while the stand-in runs, by order form id (tests read them). */
object CartState {
    class Cart(val orderFormId: String) {
        /** Quantity by "itemId|sellerId", in the order the lines were added. */
        val lines = LinkedHashMap<String, Int>()
        var salesChannel = 1
    }

    val carts = mutableMapOf<String, Cart>()
    /** The order form each bearer token last worked with (getcart's query is not passed on). */
    val formByToken = mutableMapOf<String, String>()
    var counter = 0
}

fun cartRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val products: List<JsonObject> = JsonParser.parseString(File(dataDir, "cart.json").readText())
        .asJsonObject.getAsJsonArray("products").map { it.asJsonObject }

    fun text(json: JsonObject?, key: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    fun int(json: JsonObject?, key: String): Int =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0

    fun product(itemId: String, sellerId: String): JsonObject? =
        products.firstOrNull { text(it, "itemId") == itemId && text(it, "sellerId") == sellerId }

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    /** The cart of the order form, opened empty on first use; the token now works with it. */
    fun cartOf(orderFormId: String, request: BackendStandIn.Request): CartState.Cart = synchronized(CartState) {
        request.bearer?.let { CartState.formByToken[it] = orderFormId }
        CartState.carts.getOrPut(orderFormId) { CartState.Cart(orderFormId) }
    }

    /** The cart as CartResponse decodes it. */
    fun cartJson(cart: CartState.Cart): JsonObject {
        val items = JsonArray()
        var total = 0.0
        for ((key, quantity) in cart.lines) {
            val (itemId, sellerId) = key.split("|")
            val product = product(itemId, sellerId) ?: continue
            val price = product.get("price").asDouble
            total += price * quantity
            items.add(JsonObject().apply {
                addProperty("itemId", itemId)
                addProperty("sellerId", sellerId)
                addProperty("quantity", quantity)
                addProperty("plu", text(product, "plu"))
                addProperty("name", text(product, "name"))
                addProperty("imageUrl", text(product, "imageUrl"))
                addProperty("price", price)
                addProperty("listPrice", product.get("listPrice").asDouble)
            })
        }
        return JsonObject().apply {
            addProperty("orderFormId", cart.orderFormId)
            addProperty("itemsCount", cart.lines.values.sum())
            addProperty("channel", cart.salesChannel.toString())
            add("items", items)
            addProperty("total", total)
        }
    }

    /**
     * Applies the body's orderItems (AddCartRequest / UpdateCartRequest / RemoveCartRequest) to the
     * cart of its orderFormId with change(current, sent) giving the new quantity (0 drops the line).
     */
    fun changeCart(request: BackendStandIn.Request, change: (Int, Int) -> Int): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val orderFormId = text(body, "orderFormId")
        if (orderFormId.isEmpty()) {
            return 404 to backend.errors("ORDER_FORM_NOT_FOUND", "Falta la orden")
        }
        val lines = body.getAsJsonArray("orderItems")?.map { it.asJsonObject }.orEmpty()
        val unknown = lines.firstOrNull { product(text(it, "itemId"), text(it, "sellerId")) == null }
        if (unknown != null) {
            return 400 to backend.errors("1", "Producto no disponible: ${text(unknown, "itemId")}")
        }
        val cart = cartOf(orderFormId, request)
        synchronized(cart) {
            for (line in lines) {
                val key = "${text(line, "itemId")}|${text(line, "sellerId")}"
                val quantity = change(cart.lines[key] ?: 0, int(line, "quantity"))
                if (quantity > 0) cart.lines[key] = quantity else cart.lines.remove(key)
            }
            // An emptied cart goes back to the default sales channel; products of another seller
            // (marketplace) move it to channel 2.
            cart.salesChannel = if (cart.lines.keys.any { !it.endsWith("|1") }) 2 else if (cart.lines.isEmpty()) 1 else cart.salesChannel
            return 200 to backend.ok("data", cartJson(cart))
        }
    }

    return mapOf(
        // The cart of the order form the bearer last worked with (CartResult).
        "getcart" to { request ->
            if (!authorized(request)) unauthorized()
            else {
                val orderFormId = synchronized(CartState) { CartState.formByToken[request.bearer] }
                val cart = orderFormId?.let { CartState.carts[it] }
                if (cart == null) 404 to backend.errors("ORDER_FORM_NOT_FOUND", "No hay carrito para esta sesión")
                else synchronized(cart) { 200 to backend.ok("data", cartJson(cart)) }
            }
        },
        "addcart" to { request -> changeCart(request) { current, sent -> current + sent } },
        "updatecart" to { request -> changeCart(request) { _, sent -> sent } },
        "removecart" to { request -> changeCart(request) { _, _ -> 0 } },
        // Takes the local order form (OrderFormRequest) and answers the server's version of it
        // (SyncOrderFormResponse.data): the lines sent under add replace the cart, those under
        // remove leave it, products the catalogue does not have are left out.
        "syncorderform" to { request ->
            if (!authorized(request)) unauthorized()
            else {
                val form = request.json().getAsJsonObject("orderFormLocal") ?: JsonObject()
                val sentId = text(form, "orderFormId")
                val orderFormId = when {
                    sentId.isNotEmpty() -> sentId
                    else -> synchronized(CartState) { "of-${++CartState.counter}" }
                }
                val cart = cartOf(orderFormId, request)
                synchronized(cart) {
                    val items = form.getAsJsonObject("items")
                    val add = items?.getAsJsonArray("add")?.map { it.asJsonObject }.orEmpty()
                    val remove = items?.getAsJsonArray("remove")?.map { it.asJsonObject }.orEmpty()
                    cart.lines.clear()
                    for (line in add) {
                        val id = text(line, "id")
                        val seller = text(line, "seller")
                        val quantity = int(line, "quantity")
                        if (quantity > 0 && product(id, seller) != null) cart.lines["$id|$seller"] = quantity
                    }
                    for (line in remove) cart.lines.remove("${text(line, "id")}|${text(line, "seller")}")
                    val sentChannel = int(form, "salesChannel")
                    cart.salesChannel = if (sentChannel > 0) sentChannel else 1
                    val addJson = JsonArray()
                    for ((key, quantity) in cart.lines) {
                        val (id, seller) = key.split("|")
                        val comments = add.firstOrNull { text(it, "id") == id && text(it, "seller") == seller }
                            ?.let { text(it, "comments") }.orEmpty()
                        addJson.add(JsonObject().apply {
                            addProperty("id", id)
                            addProperty("quantity", quantity)
                            addProperty("seller", seller)
                            if (comments.isNotEmpty()) addProperty("comments", comments)
                        })
                    }
                    val answer = JsonObject().apply {
                        add("items", JsonObject().apply {
                            add("add", addJson)
                            add("remove", JsonArray())
                        })
                        form.get("clientProfileData")?.let { add("clientProfileData", it.deepCopy()) }
                        add("shippingData", form.get("shippingData")?.deepCopy() ?: JsonObject())
                        form.get("validateCoverage")?.let { add("validateCoverage", it.deepCopy()) }
                        addProperty("totalQuantityItems", cart.lines.values.sum())
                        addProperty("orderFormId", orderFormId)
                        addProperty("salesChannel", cart.salesChannel)
                    }
                    200 to backend.ok("data", answer)
                }
            }
        }
    )
}
