// The profile endpoints of the backend stand-in: updateuserdata, which completes or changes the
// profile of the user whose identity token is the bearer, or, sent with app tokens that belong to
// no user (a visitor registering), opens a new account with the data. Changes are kept in memory,
// so getProfile and the logins answer with them afterwards.
// It also serves the account's addresses, orders, order groups, push topics, login dates, account
// deletion and order rating, from stubs/backend/data/profile.json, keeping changes in memory
// (ProfileState). Requests reach a route by the last segment of their path: the user is the one
// whose identity token is the bearer.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** Accounts opened while the stand-in runs (tests read them). */
object ProfileState {
    val createdAccounts = mutableListOf<JsonObject>()
    var counter = 0
    /** Addresses by user id, orders by user id, login dates by email, accounts deleted, ratings sent. */
    val addresses = mutableMapOf<String, JsonArray>()
    val orders = mutableMapOf<String, List<JsonObject>>()
    val loginDates = mutableMapOf<String, String>()
    val deletedAccounts = mutableListOf<String>()
    val ratings = mutableListOf<JsonObject>()
}

fun profileRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    /** The profile fields updateuserdata takes. */
    val fields = listOf("firstName", "lastName", "email", "phone", "documentType", "documentNumber", "birthDate", "gender")
    /** The fields a complete profile holds. */
    val required = listOf("firstName", "lastName", "email", "phone", "documentType", "documentNumber", "birthDate")

    fun text(json: JsonObject, key: String): String = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    /** The user other than [self] who already signs in with this email, phone or document. */
    fun takenBy(self: JsonObject?, changes: JsonObject): String? {
        val logins = mapOf("email" to "email", "phone" to "phone", "document" to "documentNumber")
        for ((login, field) in logins) {
            val value = text(changes, field)
            if (value.isNotEmpty() && backend.users.any { it !== self && text(it, login).equals(value, true) }) return field
        }
        return null
    }

    /** Writes the sent fields into the user's profile and logins; the profile is complete once it holds them all. */
    fun apply(user: JsonObject, changes: JsonObject): JsonObject {
        val profile = user.getAsJsonObject("profile")
        for (field in fields) {
            val value = text(changes, field)
            if (value.isNotEmpty()) profile.addProperty(field, value)
        }
        user.addProperty("email", text(profile, "email"))
        user.addProperty("phone", text(profile, "phone"))
        user.addProperty("document", text(profile, "documentNumber"))
        profile.addProperty("isDataComplete", required.all { text(profile, it).isNotEmpty() })
        return profile
    }

    fun refused(field: String): Pair<Int, JsonElement> = 409 to backend.errors(
        "ALREADY_REGISTERED",
        when (field) {
            "email" -> "Ya existe una cuenta con ese correo"
            "phone" -> "Ya existe una cuenta con ese celular"
            else -> "Ya existe una cuenta con ese documento"
        }
    )

    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "profile.json").readText()).asJsonObject
    synchronized(ProfileState) {
        if (ProfileState.addresses.isEmpty()) for ((id, list) in data.getAsJsonObject("addresses").entrySet())
            ProfileState.addresses[id] = list.deepCopy().asJsonArray
        if (ProfileState.orders.isEmpty()) for ((id, list) in data.getAsJsonObject("orders").entrySet())
            ProfileState.orders[id] = list.asJsonArray.map { it.asJsonObject }
    }

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    /** The signed-in user's id, or null when the bearer is no user's. */
    fun userId(request: BackendStandIn.Request): String? =
        backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.let { text(it, "id") }

    fun ordersOf(id: String): List<JsonObject> = ProfileState.orders[id].orEmpty()

    return mapOf(
        // The user's saved addresses (the order form's pickup store is not kept here).
        "getAddresses" to { request ->
            val id = userId(request)
            if (id == null) unauthorized()
            else 200 to backend.ok("address", JsonObject().apply {
                add("addresses", ProfileState.addresses.getOrPut(id) { JsonArray() }.deepCopy())
            })
        },
        // The user's orders, newest first, the page asked for (from 1) of pageSize, with the paging
        // the app reads.
        "getorders" to { request ->
            val id = userId(request)
            if (id == null) unauthorized() else {
                val size = data.get("pageSize").asInt
                val all = ordersOf(id)
                val pages = maxOf(1, (all.size + size - 1) / size)
                val page = (request.param("page")?.toIntOrNull() ?: 1).coerceIn(1, pages)
                200 to backend.ok("page", JsonObject().apply {
                    add("orders", JsonArray().apply { all.drop((page - 1) * size).take(size).forEach { add(it.deepCopy().apply { remove("orderGroup") }) } })
                    add("paging", JsonObject().apply {
                        addProperty("currentPage", page)
                        addProperty("totalPages", pages)
                        addProperty("total", all.size)
                    })
                })
            }
        },
        // One of the user's orders, by the id in the path.
        "orderdetail" to { request ->
            val id = userId(request)
            val orderId = request.path.trimEnd('/').substringAfterLast('/')
            val order = id?.let { ordersOf(it).firstOrNull { o -> text(o, "orderId") == orderId } }
            when {
                id == null -> unauthorized()
                order == null -> 404 to backend.errors("404", "Pedido no encontrado")
                else -> 200 to backend.ok("data", order.deepCopy().apply { remove("orderGroup") })
            }
        },
        // The user's split purchase: the orders that share an order group.
        "OrderGroupDetail" to { request ->
            val id = userId(request)
            val group = id?.let { ordersOf(it).filter { o -> text(o, "orderGroup").isNotEmpty() } }.orEmpty()
            when {
                id == null -> unauthorized()
                group.isEmpty() -> 404 to backend.errors("404", "Grupo de pedidos no encontrado")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    addProperty("orderGroupId", text(group.first(), "orderGroup"))
                    add("orders", JsonArray().apply { group.forEach { add(it.deepCopy().apply { remove("orderGroup") }) } })
                })
            }
        },
        // Deletes the signed-in account: its logins stop working.
        "deleteuseraccount" to { request ->
            val user = backend.userByToken(request.bearer)
            if (user == null || request.method != "DELETE") unauthorized() else {
                synchronized(ProfileState) {
                    backend.users.remove(user)
                    ProfileState.deletedAccounts.add(text(user, "email"))
                }
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    addProperty("deleteUserAccount", true)
                }
            }
        },
        // The payment cards the signed-in user saved.
        "getpayments" to { request ->
            val id = userId(request)
            if (id == null) unauthorized()
            else 200 to backend.ok("data", JsonObject().apply {
                add("payments", data.getAsJsonObject("payments").getAsJsonArray(id)?.deepCopy() ?: JsonArray())
            })
        },
        // The push topics the signed-in user's devices are subscribed to.
        "gettopics" to { request ->
            if (userId(request) == null) unauthorized()
            else 200 to backend.ok("topics", JsonObject().apply { add("topics", data.getAsJsonArray("topics").deepCopy()) })
        },
        // Saves the date the user (the email sent) logged in; answers the saved date.
        "savedatelogin" to { request ->
            val email = text(request.json(), "email")
            when {
                userId(request) == null -> unauthorized()
                email.isEmpty() -> 400 to backend.errors("400", "Falta el correo")
                else -> {
                    val date = java.time.LocalDate.now().toString()
                    synchronized(ProfileState) { ProfileState.loginDates[email] = date }
                    200 to backend.ok("data", JsonObject().apply { addProperty("date", date) })
                }
            }
        },
        // Rates a delivered order: the body's orderId must be one of the user's delivered orders.
        "qualifyorder" to { request ->
            val id = userId(request)
            val body = request.json()
            val order = id?.let { ordersOf(it).firstOrNull { o -> text(o, "orderId") == text(body, "orderId") } }
            when {
                id == null -> unauthorized()
                order == null -> 404 to backend.errors("404", "Pedido no encontrado")
                text(order, "status") != "delivered" -> 409 to backend.errors("409", "Solo se califican pedidos entregados")
                else -> {
                    synchronized(ProfileState) { ProfileState.ratings.add(body) }
                    200 to JsonObject().apply { add("errors", JsonArray()) }
                }
            }
        },
        // Whether the order asked for, one of the user's, was already rated.
        "checkOrderQualification" to { request ->
            val id = userId(request)
            if (id == null) unauthorized() else {
                val orderId = request.param("orderId")?.takeIf { asked -> ordersOf(id).any { text(it, "orderId") == asked } }
                200 to backend.ok("data", com.google.gson.JsonPrimitive(ProfileState.ratings.any { text(it, "orderId") == orderId }))
            }
        },
        // Answers the profile as it stands after the change (the body decodes to UserProfile).
        "updateuserdata" to { request ->
            val changes = request.json()
            val token = request.bearer.orEmpty()
            val user = backend.userByToken(token)
            val taken = takenBy(user, changes)
            when {
                token.isEmpty() || request.headers["authorizationapp"].isNullOrEmpty() ->
                    401 to backend.errors("401", "Sesión no válida")
                taken != null -> refused(taken)
                user != null -> 200 to apply(user, changes).deepCopy()
                else -> synchronized(ProfileState) {
                    val n = ++ProfileState.counter
                    val account = JsonObject().apply {
                        addProperty("password", "")
                        add("tokens", JsonObject().apply {
                            addProperty("iaccessToken", "iaccess-new-$n")
                            addProperty("accessToken", "access-new-$n")
                        })
                        add("profile", JsonObject().apply {
                            addProperty("id", "u-new-$n")
                            addProperty("isVerified", true)
                        })
                    }
                    val profile = apply(account, changes)
                    backend.users.add(account)
                    ProfileState.createdAccounts.add(account)
                    200 to profile.deepCopy()
                }
            }
        }
    )
}
