// The wish-list endpoints of the backend stand-in (catalog service): the user's lists page by
// page (wishlists), the products of one (wishlistproducts), create (addwishlist), rename (updatewishlist), delete (deletewishlist) and a
// product taken out of a list (deleteproductswishlist); the favourite products of a shopper
// listed (favoritelist), marked (addproductfavoritelist) and unmarked (removeproductfavoritelist);
// the products suggested from the user's lists (smartwishlistproducts); and the profile
// service's move of a cart to another sales channel (changecommertialpolicy, on CartState). Each user's lists and
// favourites start from stubs/backend/data/lists.json and are kept in memory (ListsState).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** The users' wish lists while the stand-in runs, by user id (tests read them). */
object ListsState {
    class WishList(val id: String, var name: String, val products: MutableList<String>)

    val lists = mutableMapOf<String, MutableList<WishList>>()

    /** A product marked as favourite, under the id the app removes it by. */
    class Favorite(val id: Int, val productId: String)

    /** The shoppers' favourite products, by shopper id. */
    val favorites = mutableMapOf<String, MutableList<Favorite>>()
    var favoriteIds = 0
    var counter = 0
}

fun listsRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "lists.json").readText()).asJsonObject
    val pageSize = data.get("pageSize").asInt
    synchronized(ListsState) {
        for ((userId, lists) in data.getAsJsonObject("lists").entrySet()) {
            ListsState.lists.getOrPut(userId) {
                lists.asJsonArray.map { it.asJsonObject }.map { list ->
                    ListsState.WishList(list.get("id").asString, list.get("name").asString,
                        list.getAsJsonArray("products").map { it.asString }.toMutableList())
                }.toMutableList()
            }
        }
    }

    synchronized(ListsState) {
        for ((shopperId, favorites) in data.getAsJsonObject("favorites").entrySet()) {
            ListsState.favorites.getOrPut(shopperId) {
                favorites.asJsonArray.map { it.asJsonObject }.map { favorite ->
                    ListsState.Favorite(favorite.get("id").asInt, favorite.get("productId").asString)
                        .also { ListsState.favoriteIds = maxOf(ListsState.favoriteIds, it.id) }
                }.toMutableList()
            }
        }
    }

    /** A query parameter of the request, decoded. */
    fun query(request: BackendStandIn.Request, name: String): String? = request.param(name)

    /** The signed-in user's id (the app's session is the bearer token), or null. */
    fun userId(request: BackendStandIn.Request): String? =
        backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("id")?.asString

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    fun listJson(list: ListsState.WishList): JsonObject = JsonObject().apply {
        addProperty("id", list.id)
        addProperty("name", list.name)
        addProperty("productsQuantity", list.products.size)
    }

    fun listsOf(userId: String): MutableList<ListsState.WishList> = ListsState.lists.getOrPut(userId) { mutableListOf() }

    val catalog = data.getAsJsonObject("products")

    /** A product of the data set as the catalog answers it (a Product); ref carries the favourite's id. */
    fun productJson(itemId: String, favoriteId: Int? = null): JsonObject? = catalog.getAsJsonObject(itemId)?.let { product ->
        JsonObject().apply {
            addProperty("id", itemId)
            addProperty("itemId", itemId)
            addProperty("name", product.get("name").asString)
            addProperty("productTitle", product.get("name").asString)
            addProperty("category", product.get("category").asString)
            add("categories", JsonArray().apply { add(product.get("category").asString) })
            addProperty("image", product.get("image").asString)
            addProperty("imageUrl", product.get("image").asString)
            addProperty("offerPrice", product.get("price").asDouble)
            addProperty("oldPrice", product.get("listPrice").asDouble)
            addProperty("price", product.get("price").asLong.toString())
            addProperty("listPrice", product.get("listPrice").asLong.toString())
            addProperty("sellerId", "1")
            favoriteId?.let { addProperty("ref", it.toString()) }
        }
    }

    /** A list's product as its page answers it: its categories from the most specific path up (as the catalog gives them). */
    fun listProductJson(itemId: String): JsonObject? = productJson(itemId)?.apply {
        val segments = get("category").asString.trim('/').split('/')
        add("categories", JsonArray().apply {
            for (depth in segments.size downTo 1) add("/" + segments.take(depth).joinToString("/") + "/")
        })
        addProperty("productName", get("name").asString)
    }

    return mapOf(
        // A page of the products of one of the user's lists (id; amount a page, page from 1);
        // "smart-list" is the list suggested from all of them, the products in most lists first.
        "wishlistproducts" to { request ->
            val userId = userId(request)
            val id = query(request, "id").orEmpty()
            val amount = (query(request, "amount")?.toIntOrNull() ?: pageSize).coerceAtLeast(1)
            val page = (query(request, "page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            if (userId == null) unauthorized()
            else synchronized(ListsState) {
                val lists = listsOf(userId)
                val list = if (id == "smart-list") lists.flatMap { it.products.distinct() }.let { all ->
                    ListsState.WishList(id, "Lista inteligente", all.distinct().sortedByDescending { p -> all.count { it == p } }.toMutableList())
                } else lists.firstOrNull { it.id == id }
                if (list == null) 404 to backend.errors("404", "Lista no encontrada")
                else 200 to backend.ok("wishListProducts", JsonObject().apply {
                    addProperty("id", list.id)
                    addProperty("name", list.name)
                    addProperty("currentPage", page)
                    addProperty("totalPages", maxOf(1, (list.products.size + amount - 1) / amount))
                    add("products", JsonArray().apply {
                        list.products.drop((page - 1) * amount).take(amount).mapNotNull { listProductJson(it) }.forEach { add(it) }
                    })
                })
            }
        },
        // The shopper's favourite products from position from to position to (1-based, both
        // included), with how many there are.
        "favoritelist" to { request ->
            val userId = userId(request)
            val shopperId = query(request, "shopperId")
            val from = query(request, "from")?.toIntOrNull() ?: 1
            val to = query(request, "to")?.toIntOrNull() ?: from
            when {
                userId == null || shopperId != userId -> unauthorized()
                from < 1 || to < from -> 400 to backend.errors("400", "P\u00e1gina no v\u00e1lida")
                else -> synchronized(ListsState) {
                    val favorites = ListsState.favorites[userId].orEmpty()
                    200 to JsonObject().apply {
                        addProperty("shopperId", userId)
                        addProperty("total", favorites.size)
                        add("products", JsonArray().apply {
                            favorites.drop(from - 1).take(to - from + 1).mapNotNull { productJson(it.productId, it.id) }.forEach { add(it) }
                        })
                    }
                }
            }
        },
        // The products suggested to the user (the smart list): those of the user's lists, the ones
        // in most lists first.
        "smartwishlistproducts" to { request ->
            val userId = userId(request)
            val document = request.json().get("document")?.asString.orEmpty()
            when {
                userId == null -> unauthorized()
                document.isBlank() -> 400 to backend.errors("400", "Falta el documento del cliente")
                else -> synchronized(ListsState) {
                    val products = listsOf(userId).flatMap { it.products.distinct() }
                    val ranked = products.distinct().sortedByDescending { id -> products.count { it == id } }
                    200 to JsonObject().apply {
                        addProperty("id", "smart-list")
                        addProperty("name", "Lista inteligente")
                        addProperty("currentPage", 1)
                        addProperty("totalPages", 1)
                        add("products", JsonArray().apply { ranked.mapNotNull { productJson(it) }.forEach { add(it) } })
                    }
                }
            }
        },
        // One page of the user's lists (value: the user's id; page from 1).
        "wishlists" to { request ->
            val userId = userId(request)
            if (userId == null || (query(request, "value") ?: userId) != userId) unauthorized()
            else synchronized(ListsState) {
                val lists = listsOf(userId)
                val totalPages = maxOf(1, (lists.size + pageSize - 1) / pageSize)
                val page = (query(request, "page")?.toIntOrNull() ?: 1).coerceIn(1, totalPages)
                val items = JsonArray().apply { lists.drop((page - 1) * pageSize).take(pageSize).forEach { add(listJson(it)) } }
                200 to backend.ok("data", JsonObject().apply {
                    addProperty("currentPage", page)
                    addProperty("totalPages", totalPages)
                    add("items", items)
                })
            }
        },
        // A new list with the given name (and products), first among the user's lists.
        "addwishlist" to { request ->
            val userId = userId(request)
            val body = request.json()
            val name = body.get("name")?.asString?.trim().orEmpty()
            when {
                userId == null -> unauthorized()
                name.isEmpty() -> 400 to backend.errors("400", "El nombre de la lista es obligatorio")
                else -> synchronized(ListsState) {
                    val lists = listsOf(userId)
                    if (lists.any { it.name.equals(name, ignoreCase = true) }) {
                        409 to backend.errors("409", "Ya tienes una lista con ese nombre")
                    } else {
                        val list = ListsState.WishList("wl-n${++ListsState.counter}", name,
                            body.getAsJsonArray("products")?.map { it.asString }?.toMutableList() ?: mutableListOf())
                        lists.add(0, list)
                        200 to backend.ok("data", listJson(list))
                    }
                }
            }
        },
        // Renames a list of the user (and replaces its products when some are sent).
        "updatewishlist" to { request ->
            val userId = userId(request)
            val body = request.json()
            val name = body.get("name")?.takeIf { it.isJsonPrimitive }?.asString?.trim()
            if (userId == null) unauthorized()
            else synchronized(ListsState) {
                val list = listsOf(userId).firstOrNull { it.id == body.get("id")?.asString }
                when {
                    list == null -> 404 to backend.errors("404", "Lista no encontrada")
                    name != null && name.isEmpty() -> 400 to backend.errors("400", "El nombre de la lista es obligatorio")
                    else -> {
                        if (name != null) list.name = name
                        body.getAsJsonArray("products")?.takeIf { it.size() > 0 }?.let { products ->
                            list.products.clear()
                            list.products.addAll(products.map { it.asString })
                        }
                        200 to backend.ok("data", listJson(list))
                    }
                }
            }
        },
        // Takes a product out of a list of the user (DeleteProductRequest).
        "deleteproductswishlist" to { request ->
            val userId = userId(request)
            val body = request.json()
            val listId = body.get("listId")?.asString
            val productId = body.get("productId")?.asString
            if (userId == null) unauthorized()
            else synchronized(ListsState) {
                val list = listsOf(userId).firstOrNull { it.id == listId }
                when {
                    list == null -> 404 to backend.errors("404", "Lista no encontrada")
                    !list.products.remove(productId) -> 404 to backend.errors("404", "El producto no está en la lista")
                    else -> 200 to backend.ok("data", JsonObject().apply {
                        addProperty("listId", list.id)
                        addProperty("productId", productId)
                        addProperty("productsQuantity", list.products.size)
                    })
                }
            }
        },
        // Marks products as favourites of the shopper (AddProductsRequest); answered as the
        // AddProductsResponse itself: the products newly marked and how many the shopper has.
        "addproductfavoritelist" to { request ->
            val userId = userId(request)
            val body = request.json()
            val shopperId = body.get("shopperId")?.takeIf { it.isJsonPrimitive }?.asString ?: userId
            val products = body.getAsJsonArray("products")?.map { it.asString } ?: emptyList()
            when {
                userId == null || shopperId != userId -> unauthorized()
                products.isEmpty() -> 400 to backend.errors("400", "No hay productos para marcar")
                else -> synchronized(ListsState) {
                    val favorites = ListsState.favorites.getOrPut(userId) { mutableListOf() }
                    val added = products.distinct().filter { product -> favorites.none { it.productId == product } }
                    added.forEach { favorites.add(ListsState.Favorite(++ListsState.favoriteIds, it)) }
                    200 to JsonObject().apply {
                        addProperty("listId", body.get("listId")?.asString ?: "")
                        add("added", JsonArray().apply { added.forEach { add(it) } })
                        addProperty("productsQuantity", favorites.size)
                    }
                }
            }
        },
        // Unmarks the shopper's favourite with that id.
        "removeproductfavoritelist" to { request ->
            val userId = userId(request)
            val id = query(request, "id")?.toIntOrNull()
            if (userId == null || (query(request, "shopperId") ?: userId) != userId) unauthorized()
            else synchronized(ListsState) {
                val removed = ListsState.favorites[userId]?.removeIf { it.id == id } == true
                if (!removed) 404 to backend.errors("404", "El producto no está en tus favoritos")
                else 200 to backend.ok("data", JsonObject().apply {
                    addProperty("id", id)
                    addProperty("deleted", true)
                })
            }
        },
        // Moves the cart of the order form to the national (1) or international (2) sales channel
        // and answers the commercial policy it now has (policyId).
        "changecommertialpolicy" to { request ->
            val orderFormId = query(request, "orderFormId")
            val international = query(request, "isInternational")
            when {
                userId(request) == null -> unauthorized()
                orderFormId.isNullOrEmpty() || international == null -> 400 to backend.errors("400", "Faltan datos de la orden")
                else -> synchronized(CartState) {
                    val cart = CartState.carts.getOrPut(orderFormId) { CartState.Cart(orderFormId) }
                    cart.salesChannel = if (international == "true") 2 else 1
                    200 to backend.ok("data", JsonObject().apply { addProperty("policyId", cart.salesChannel) })
                }
            }
        },
        // Deletes a list of the user.
        "deletewishlist" to { request ->
            val userId = userId(request)
            val id = query(request, "id")
            if (userId == null) unauthorized()
            else synchronized(ListsState) {
                val removed = listsOf(userId).removeIf { it.id == id }
                if (!removed) 404 to backend.errors("404", "Lista no encontrada")
                else 200 to backend.ok("data", JsonObject().apply {
                    addProperty("id", id)
                    addProperty("deleted", true)
                })
            }
        }
    )
}
