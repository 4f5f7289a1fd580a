// The lobby's endpoints of the backend stand-in: the lobby's CMS page (by page id, served under
// the CMS partner path), the brand segment, open orders, usual order, the Puntos Colombia
// balance, the sale channel and the products of a PLU list, from stubs/backend/data/lobby.json;
// the order forms the lobby creates and binds (createorderformid, associateorderformid,
// associatechannelid) and the push acceptances it saves, kept in memory.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun lobbyRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.lobbyData", "stubs/backend/data/lobby.json")).readText()).asJsonObject
    val catalog = data.getAsJsonArray("catalog").map { it.asJsonObject }

    fun products(plus: List<String>): JsonArray = JsonArray().apply {
        plus.mapNotNull { plu -> catalog.firstOrNull { it.get("id").asString == plu } }.forEach { add(it) }
    }

    fun authorized(request: BackendStandIn.Request): JsonObject? = backend.userByToken(request.bearer)

    fun text(json: JsonObject, field: String): String =
        json.get(field)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** The order form as the profile service answers it (AssociationResult). */
    fun orderFormJson(form: LobbyState.OrderForm): JsonObject = JsonObject().apply {
        addProperty("orderFormId", form.id)
        addProperty("channelId", form.channelId)
        form.userId?.let { addProperty("userId", it) }
        form.client?.let { profile ->
            add("clientProfileData", JsonObject().apply {
                addProperty("email", text(profile, "email"))
                addProperty("firstName", text(profile, "firstName"))
                addProperty("lastName", text(profile, "lastName"))
                addProperty("document", text(profile, "documentNumber"))
                addProperty("documentType", text(profile, "documentType"))
                addProperty("phone", text(profile, "phone"))
            })
        }
    }

    /** The order form id of a request: the last path segment, or the body's orderFormId. */
    fun orderFormIdOf(request: BackendStandIn.Request, route: String): String =
        request.endpoint.takeIf { it != route } ?: text(request.json(), "orderFormId")

    val defaultChannel: String = data.getAsJsonObject("saleChannels").getAsJsonObject("default").get("id").asString

    return mapOf(
        // CMS pages: the last segment is the page id (looked up by the segment before it, "exito").
        "exito" to { request ->
            val page = data.getAsJsonObject("cmsPages").getAsJsonObject(request.endpoint)
            if (page != null) 200 to page else 404 to backend.errors("404", "P\u00e1gina no encontrada")
        },
        "getbrandsegment" to { request ->
            val document = request.json().get("documentNumber")?.asString ?: ""
            val segments = data.getAsJsonObject("segments")
            val name = segments.getAsJsonObject("byDocument").get(document)?.asString ?: segments.get("default").asString
            200 to backend.ok("data", JsonObject().apply { addProperty("segment", name) })
        },
        "getopenorders" to { request ->
            if (authorized(request) == null) 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            else 200 to backend.ok("data", JsonObject().apply { add("orders", data.getAsJsonArray("openOrders")) })
        },
        "usualOrder" to { request ->
            if (authorized(request) == null) {
                401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            } else {
                val max = request.json().get("maxProducts")?.asInt ?: 20
                val plus = data.getAsJsonArray("usualOrder").map { it.asString }.take(max)
                200 to backend.ok("data", JsonObject().apply {
                    addProperty("date", java.time.LocalDateTime.now().withNano(0).toString())
                    add("products", products(plus))
                })
            }
        },
        "getbalanceprofilepuntoscolombia" to { request ->
            if (authorized(request) == null) 401 to backend.errors("401", "TokenPCO inv\u00e1lido o vencido")
            else 200 to backend.ok("balance", data.getAsJsonObject("pointsBalance"))
        },
        // The sale channel of a country and postal code: the one listed for the postal code, else
        // the country's default; a country without channels gets an error.
        "getsaleschannel" to { request ->
            val body = request.json()
            val country = body.getAsJsonObject("deliveryMethodsCountry")?.let { text(it, "country") } ?: ""
            val postalCode = body.getAsJsonObject("postalCodeCountry")?.let { text(it, "postalCode") } ?: ""
            val channels = data.getAsJsonObject("saleChannels")
            if (!country.equals(channels.get("country").asString, ignoreCase = true)) {
                404 to backend.errors("404", "No hay canal de venta para el pa\u00eds")
            } else {
                val channel = channels.getAsJsonObject("byPostalCode").getAsJsonObject(postalCode)
                    ?: channels.getAsJsonObject("default")
                200 to backend.ok("data", channel)
            }
        },
        // A new, empty order form for whoever holds app tokens (a guest or a logged user).
        "createorderformid" to { request ->
            if (request.bearer.isNullOrBlank()) {
                401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            } else {
                val user = authorized(request)
                val form = LobbyState.create(user?.getAsJsonObject("profile")?.let { text(it, "id") }, defaultChannel)
                // A new order form is an empty cart that this session now works with.
                synchronized(CartState) {
                    CartState.formByToken[request.bearer!!] = form.id
                    CartState.carts.getOrPut(form.id) { CartState.Cart(form.id) }
                }
                200 to backend.ok("data", orderFormJson(form))
            }
        },
        // Binds an order form to the user of an email; the user's profile becomes its client data.
        "associateorderformid" to { request ->
            val body = request.json()
            val form = LobbyState.orderForms[text(body, "orderFormId")]
            val user = backend.users.firstOrNull { it.get("email").asString.equals(text(body, "email"), ignoreCase = true) }
            when {
                authorized(request) == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                form == null -> 404 to backend.errors("404", "Orden no encontrada")
                user == null -> 404 to backend.errors("404", "Usuario no encontrado")
                else -> {
                    val profile = user.getAsJsonObject("profile")
                    synchronized(LobbyState) {
                        form.userId = text(profile, "id")
                        form.client = profile
                    }
                    200 to backend.ok("data", orderFormJson(form))
                }
            }
        },
        // PUT associatechannelid/{orderFormId}: the order form takes the default sale channel.
        "associatechannelid" to { request ->
            val form = LobbyState.orderForms[orderFormIdOf(request, "associatechannelid")]
            if (request.bearer.isNullOrBlank()) {
                401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            } else if (form == null) {
                404 to backend.errors("404", "Orden no encontrada")
            } else {
                synchronized(LobbyState) { form.channelId = defaultChannel }
                200 to backend.ok("data", orderFormJson(form))
            }
        },
        // Keeps the user's push choice per document; answers the kept choice in a one-item list.
        "saveacceptancepush" to { request ->
            if (request.bearer.isNullOrBlank()) {
                401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            } else {
                val body = request.json()
                val choice = JsonObject().apply {
                    addProperty("accepted", body.get("accepted")?.asBoolean ?: false)
                    addProperty("deviceToken", text(body, "deviceToken"))
                }
                synchronized(LobbyState) { LobbyState.pushAcceptances[text(body, "documentNumber")] = choice }
                200 to backend.ok("data", JsonArray().apply {
                    add(JsonObject().apply {
                        add("errors", JsonArray())
                        add("data", choice)
                    })
                })
            }
        },
        "getproductsbyplu" to { request ->
            val plus = request.json().getAsJsonArray("plus")?.map { it.asString } ?: emptyList()
            200 to backend.ok("data", products(plus))
        }
    )
}

/** What the lobby's requests change, in memory: order forms by id and push choices by document. */
object LobbyState {
    class OrderForm(val id: String, var userId: String?) {
        var channelId: String = ""
        var client: JsonObject? = null
    }

    val orderForms: MutableMap<String, OrderForm> = java.util.concurrent.ConcurrentHashMap()
    val pushAcceptances: MutableMap<String, JsonObject> = mutableMapOf()

    /** A new order form of userId (null for a guest) on the given sale channel. */
    fun create(userId: String?, channelId: String): OrderForm = synchronized(this) {
        val form = OrderForm(java.util.UUID.randomUUID().toString().replace("-", ""), userId)
        form.channelId = channelId
        orderForms[form.id] = form
        form
    }
}
