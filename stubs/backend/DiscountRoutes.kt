// The "Mi descuento" endpoints of the backend stand-in: the coupon lists (getdiscounts, grouped;
// getdiscountslobby, flat; preloadgetdiscounts) and the coupon actions (activatecoupon,
// deactivatecoupon). Coupons come from data/discounts.json; which ones each user has active is
// kept in memory per identity token, so an activated coupon stays active in later lists.
// The same file serves the discount club (registerCustomer, activeCustomer, events, activeEvent,
// InactiveEvent, geteventlevelgoal, the fast login CreateUserClifre / ValidateUserClifre), the
// products' short info (getProductShortInfo), the awards programme (selectparameters,
// customeractivation, goalsquery, rewardsquery, activategoal, rewardactivation) and the offer
// engine (ProductsOffers, GetProductResume), each from its section of data/discounts.json.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** Coupons active per user (identity token), by dhCuponId; tests read and reset it. */
object DiscountState {
    val active = mutableMapOf<String, MutableSet<String>>()
    /** Club customers by document: whether each is active. */
    val clubCustomers = mutableMapOf<String, Boolean>()
    /** Club events joined, by document. */
    val joinedEvents = mutableMapOf<String, MutableSet<String>>()
    /** Fast-login users by document, with the code sent to each. */
    val fastLoginCodes = mutableMapOf<String, String>()
    /** Customers who joined the awards programme, and their active goals and rewards. */
    val awardsCustomers = mutableSetOf<String>()
    val activeGoals = mutableMapOf<String, MutableSet<String>>()
    val activeRewards = mutableMapOf<String, MutableSet<String>>()

    fun reset() = synchronized(this) {
        active.clear(); clubCustomers.clear(); joinedEvents.clear(); fastLoginCodes.clear()
        awardsCustomers.clear(); activeGoals.clear(); activeRewards.clear()
    }
}

fun discountRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val file = File(System.getProperty("backend.discounts", "stubs/backend/data/discounts.json"))
    val dataSet = JsonParser.parseString(file.readText()).asJsonObject
    /** Groups of coupons; a single coupon is a group of one. */
    val groups: List<List<JsonObject>> = dataSet
        .getAsJsonArray("discounts").map { group -> group.asJsonArray.map { it.asJsonObject } }
    val coupons = groups.flatten()

    fun id(coupon: JsonObject): String = coupon.get("dhCuponId").asString

    /** The user's active coupons: those of status 1 in the data until the user changes them. */
    fun activeOf(token: String): MutableSet<String> = synchronized(DiscountState) {
        DiscountState.active.getOrPut(token) {
            coupons.filter { it.get("status")?.asInt == 1 }.map { id(it) }.toMutableSet()
        }
    }

    /** A coupon as this user sees it: status 1 when active, 0 when not, 2 while coming soon. */
    fun view(coupon: JsonObject, active: Set<String>): JsonObject = coupon.deepCopy().apply {
        if (coupon.get("status")?.asInt != 2) addProperty("status", if (id(coupon) in active) 1 else 0)
    }

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    /** The user of the request, when both tokens are sent and the identity token is a user's. */
    fun user(request: BackendStandIn.Request): String? {
        if (request.headers["authorizationapp"].isNullOrEmpty()) return null
        val token = request.bearer ?: return null
        return if (backend.userByToken(token) != null) token else null
    }

    fun action(request: BackendStandIn.Request, activate: Boolean): Pair<Int, JsonElement> {
        val token = user(request) ?: return unauthorized()
        val body = request.json()
        val wanted = body.get("dhCuponId")?.asString
        val plu = body.get("pluNumber")?.asString
        val coupon = coupons.firstOrNull { id(it) == wanted && (plu.isNullOrEmpty() || it.get("pluNumber")?.asString == plu) }
            ?: return 404 to backend.errors("404", "El cupón no existe")
        if (coupon.get("status")?.asInt == 2) return 409 to backend.errors("COMING_SOON", "El cupón aún no está disponible")
        val active = activeOf(token)
        synchronized(DiscountState) { if (activate) active.add(id(coupon)) else active.remove(id(coupon)) }
        return 200 to JsonObject().apply {
            addProperty("success", true)
            add("errors", JsonArray())
            coupon.get("inventory")?.let { add("inventory", it.deepCopy()) }
        }
    }

    return mapOf<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>>(
        "getProductShortInfo" to { request ->
            if (user(request) == null) unauthorized() else {
                val plus = request.json().getAsJsonArray("plus")?.map { it.asString }.orEmpty()
                200 to JsonArray().apply {
                    dataSet.getAsJsonArray("products").map { it.asJsonObject }
                        .filter { it.get("plu").asString in plus }.forEach { add(it.deepCopy()) }
                }
            }
        },
        "getdiscounts" to { request ->
            val token = user(request)
            if (token == null) unauthorized() else {
                val active = activeOf(token)
                val list = JsonArray().apply {
                    groups.forEach { group -> add(JsonArray().apply { group.forEach { add(view(it, active)) } }) }
                }
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    add("data", JsonObject().apply {
                        addProperty("isValid", true)
                        add("discounts", list)
                    })
                }
            }
        },
        "getdiscountslobby" to { request ->
            val token = user(request)
            if (token == null) unauthorized() else {
                val active = activeOf(token)
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    add("discounts", JsonArray().apply { coupons.forEach { add(view(it, active)) } })
                }
            }
        },
        "preloadgetdiscounts" to { request ->
            if (user(request) == null) unauthorized() else 200 to backend.ok("data", JsonParser.parseString("true"))
        },
        "activatecoupon" to { request -> action(request, true) },
        "deactivatecoupon" to { request -> action(request, false) }
    ) + clubRoutes(backend, dataSet) + awardsRoutes(backend, dataSet) + offerRoutes(backend, dataSet)
}

private typealias Route = (BackendStandIn.Request) -> Pair<Int, JsonElement>

/** The document number of the request's user (by identity token), or null. */
private fun documentOf(backend: BackendStandIn, request: BackendStandIn.Request): String? {
    if (request.headers["authorizationapp"].isNullOrEmpty()) return null
    return backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("documentNumber")?.asString
}

private fun data(backend: BackendStandIn, field: String, value: JsonElement): Pair<Int, JsonElement> = 200 to backend.ok(field, value)

/** The discount club: customers, events, level goals and the fast login. */
private fun clubRoutes(backend: BackendStandIn, dataSet: JsonObject): Map<String, Route> {
    val club = dataSet.getAsJsonObject("club")
    val events = club.getAsJsonArray("events").map { it.asJsonObject }
    fun unauthorized() = 401 to backend.errors("401", "Sesión no válida")
    fun notRegistered() = 404 to backend.errors("NOT_REGISTERED", "El cliente no está inscrito")
    fun event(id: String?) = events.firstOrNull { it.get("eventId").asString == id }
    fun eventChange(request: BackendStandIn.Request, join: Boolean, field: String): Pair<Int, JsonElement> {
        val document = documentOf(backend, request) ?: return unauthorized()
        val body = request.json()
        if (body.get("documentNumber")?.asString != document) return 403 to backend.errors("403", "El documento no es el del cliente")
        if (synchronized(DiscountState) { DiscountState.clubCustomers[document] } != true) return notRegistered()
        val eventId = body.get("eventId")?.asString
        event(eventId) ?: return 404 to backend.errors("404", "El evento no existe")
        val joined = synchronized(DiscountState) {
            DiscountState.joinedEvents.getOrPut(document) { mutableSetOf() }.apply { if (join) add(eventId!!) else remove(eventId) }
        }
        return data(backend, field, JsonObject().apply { addProperty("eventId", eventId); addProperty("active", eventId in joined) })
    }
    return mapOf<String, Route>(
        "registerCustomer" to { request ->
            val document = documentOf(backend, request)
            val body = request.json()
            when {
                document == null -> unauthorized()
                body.get("documentNumber")?.asString != document -> 403 to backend.errors("403", "El documento no es el del cliente")
                else -> {
                    val already = synchronized(DiscountState) { DiscountState.clubCustomers.containsKey(document) }
                    if (already) 409 to backend.errors("ALREADY_REGISTERED", "El cliente ya está inscrito")
                    else {
                        synchronized(DiscountState) { DiscountState.clubCustomers[document] = false }
                        data(backend, "result", JsonObject().apply { addProperty("customerId", "MD-$document"); addProperty("registered", true) })
                    }
                }
            }
        },
        "activeCustomer" to { request ->
            val document = documentOf(backend, request)
            when {
                document == null -> unauthorized()
                request.json().get("documentNumber")?.asString != document -> 403 to backend.errors("403", "El documento no es el del cliente")
                synchronized(DiscountState) { !DiscountState.clubCustomers.containsKey(document) } -> notRegistered()
                else -> {
                    synchronized(DiscountState) { DiscountState.clubCustomers[document] = true }
                    data(backend, "data", JsonObject().apply { addProperty("customerId", "MD-$document"); addProperty("active", true) })
                }
            }
        },
        "events" to { request ->
            val document = documentOf(backend, request)
            if (document == null) unauthorized()
            else if (synchronized(DiscountState) { DiscountState.clubCustomers[document] } != true) notRegistered()
            else {
                val joined = synchronized(DiscountState) { DiscountState.joinedEvents[document].orEmpty().toSet() }
                data(backend, "data", JsonObject().apply {
                    add("events", JsonArray().apply {
                        events.forEach { e -> add(JsonObject().apply {
                            addProperty("eventId", e.get("eventId").asString)
                            addProperty("name", e.get("name").asString)
                            addProperty("active", e.get("eventId").asString in joined)
                        }) }
                    })
                })
            }
        },
        "activeEvent" to { request -> eventChange(request, true, "data") },
        "InactiveEvent" to { request -> eventChange(request, false, "result") },
        "geteventlevelgoal" to { request ->
            val document = documentOf(backend, request)
            val eventId = request.json().get("eventId")?.asString
            val e = event(eventId)
            when {
                document == null -> unauthorized()
                e == null -> 404 to backend.errors("404", "El evento no existe")
                synchronized(DiscountState) { DiscountState.joinedEvents[document]?.contains(eventId) } != true ->
                    409 to backend.errors("EVENT_INACTIVE", "El cliente no participa en el evento")
                else -> {
                    val progress = club.getAsJsonObject("progress")?.getAsJsonObject(document)?.get(eventId)?.asLong ?: 0L
                    val levels = e.getAsJsonArray("levels").map { it.asJsonObject }
                    // The level reached is the last whose goal the progress meets; the goal shown is the next one.
                    val reached = levels.lastOrNull { progress >= it.get("goal").asLong }?.get("level")?.asInt ?: 0
                    val next = levels.firstOrNull { progress < it.get("goal").asLong } ?: levels.last()
                    data(backend, "data", JsonObject().apply {
                        addProperty("eventId", eventId); addProperty("level", reached)
                        addProperty("goal", next.get("goal").asLong); addProperty("progress", progress)
                    })
                }
            }
        },
        "CreateUserClifre" to { request ->
            val body = request.json()
            val document = body.get("documentNumber")?.asString.orEmpty()
            val phone = body.get("phone")?.asString.orEmpty()
            if (request.headers["authorizationapp"].isNullOrEmpty()) unauthorized()
            else if (document.isEmpty() || phone.length != 10) 400 to backend.errors("400", "Documento o celular no válidos")
            else {
                // The code "sent" to the phone: the last four digits of the document, reversed.
                val code = document.takeLast(4).reversed()
                synchronized(DiscountState) { DiscountState.fastLoginCodes[document] = code }
                data(backend, "data", JsonObject().apply { addProperty("userId", "FL-$document"); addProperty("created", true) })
            }
        },
        "ValidateUserClifre" to { request ->
            val body = request.json()
            val document = body.get("documentNumber")?.asString.orEmpty()
            val expected = synchronized(DiscountState) { DiscountState.fastLoginCodes[document] }
            when {
                request.headers["authorizationapp"].isNullOrEmpty() -> unauthorized()
                expected == null -> 404 to backend.errors("404", "El usuario no existe")
                body.get("code")?.asString != expected -> 400 to backend.errors("INVALID_CODE", "El código no es válido")
                else -> data(backend, "result", JsonObject().apply { addProperty("userId", "FL-$document"); addProperty("valid", true) })
            }
        }
    )
}

/** The awards programme: parameters, goals, rewards and their activation. */
private fun awardsRoutes(backend: BackendStandIn, dataSet: JsonObject): Map<String, Route> {
    val awards = dataSet.getAsJsonObject("awards")
    val goals = awards.getAsJsonArray("goals").map { it.asJsonObject }
    val rewards = awards.getAsJsonArray("rewards").map { it.asJsonObject }
    val maxActiveGoals = awards.getAsJsonArray("parameters")[0].asJsonObject.get("maxActiveGoals").asInt
    fun unauthorized() = 401 to backend.errors("401", "Sesión no válida")
    fun progress(document: String, goalId: String): Long =
        awards.getAsJsonObject("progress")?.getAsJsonObject(document)?.get(goalId)?.asLong ?: 0L
    fun earned(document: String, reward: JsonObject): Boolean {
        val goal = goals.first { it.get("goalId").asString == reward.get("goalId").asString }
        val goalId = goal.get("goalId").asString
        return synchronized(DiscountState) { DiscountState.activeGoals[document]?.contains(goalId) == true } &&
            progress(document, goalId) >= goal.get("target").asLong
    }
    fun value(v: Boolean) = JsonObject().apply { addProperty("value", v) }
    fun member(request: BackendStandIn.Request): String? = documentOf(backend, request)?.takeIf {
        synchronized(DiscountState) { it in DiscountState.awardsCustomers }
    }
    return mapOf<String, Route>(
        "selectparameters" to { request ->
            if (documentOf(backend, request) == null) unauthorized()
            else data(backend, "data", JsonObject().apply { add("parameters", awards.getAsJsonArray("parameters").deepCopy()) })
        },
        "customeractivation" to { request ->
            val document = documentOf(backend, request)
            if (document == null) unauthorized()
            else if (request.json().get("documentNumber")?.asString != document) 403 to backend.errors("403", "El documento no es el del cliente")
            else {
                val added = synchronized(DiscountState) { DiscountState.awardsCustomers.add(document) }
                data(backend, "data", value(added))
            }
        },
        "goalsquery" to { request ->
            val document = member(request)
            if (documentOf(backend, request) == null) unauthorized()
            // A customer outside the programme has no goals: body status 400.
            else if (document == null) 200 to backend.errors("400", "El cliente no tiene metas").apply { addProperty("status", 400) }
            else {
                val active = synchronized(DiscountState) { DiscountState.activeGoals[document].orEmpty().toSet() }
                200 to backend.ok("data", JsonObject().apply {
                    add("goals", JsonArray().apply {
                        goals.forEach { g -> add(g.deepCopy().apply {
                            addProperty("progress", progress(document, g.get("goalId").asString))
                            addProperty("active", g.get("goalId").asString in active)
                        }) }
                    })
                }).apply { addProperty("status", 200) }
            }
        },
        "rewardsquery" to { request ->
            val document = member(request)
            if (documentOf(backend, request) == null) unauthorized()
            else if (document == null) 200 to backend.errors("400", "El cliente no tiene premios").apply { addProperty("status", 400) }
            else {
                val active = synchronized(DiscountState) { DiscountState.activeRewards[document].orEmpty().toSet() }
                200 to backend.ok("data", JsonObject().apply {
                    add("rewards", JsonArray().apply {
                        rewards.forEach { r -> add(JsonObject().apply {
                            addProperty("rewardId", r.get("rewardId").asString)
                            addProperty("description", r.get("description").asString)
                            addProperty("earned", earned(document, r))
                            addProperty("active", r.get("rewardId").asString in active)
                        }) }
                    })
                }).apply { addProperty("status", 200) }
            }
        },
        "activategoal" to { request ->
            val document = member(request)
            val goalId = request.json().get("goalId")?.asString
            when {
                documentOf(backend, request) == null -> unauthorized()
                document == null -> 409 to backend.errors("NOT_MEMBER", "El cliente no está en el programa")
                goals.none { it.get("goalId").asString == goalId } -> 404 to backend.errors("404", "La meta no existe")
                else -> synchronized(DiscountState) {
                    val active = DiscountState.activeGoals.getOrPut(document) { mutableSetOf() }
                    if (goalId !in active && active.size >= maxActiveGoals) 409 to backend.errors("MAX_GOALS", "Ya tienes el máximo de metas activas")
                    else { active.add(goalId!!); data(backend, "data", value(true)) }
                }
            }
        },
        "rewardactivation" to { request ->
            val document = member(request)
            val reward = rewards.firstOrNull { it.get("rewardId").asString == request.json().get("rewardId")?.asString }
            when {
                documentOf(backend, request) == null -> unauthorized()
                document == null -> 409 to backend.errors("NOT_MEMBER", "El cliente no está en el programa")
                reward == null -> 404 to backend.errors("404", "El premio no existe")
                !earned(document, reward) -> 409 to backend.errors("NOT_EARNED", "Aún no has ganado este premio")
                else -> {
                    synchronized(DiscountState) { DiscountState.activeRewards.getOrPut(document) { mutableSetOf() }.add(reward.get("rewardId").asString) }
                    data(backend, "data", value(true))
                }
            }
        }
    )
}

/** The offer engine: the customer's prices of products, and a product's summary at a store. */
private fun offerRoutes(backend: BackendStandIn, dataSet: JsonObject): Map<String, Route> {
    val offers = dataSet.getAsJsonObject("offers")
    val prices = offers.getAsJsonArray("prices").map { it.asJsonObject }
    val stores = offers.getAsJsonArray("stores").map { it.asString }
    fun unauthorized() = 401 to backend.errors("401", "Sesión no válida").apply { addProperty("code", 401) }
    return mapOf<String, Route>(
        "ProductsOffers" to { request ->
            if (backend.userByToken(request.bearer) == null || request.headers["authorizationapp"].isNullOrEmpty()) unauthorized()
            else {
                val body = request.json()
                val plus = body.getAsJsonArray("plus")?.map { it.asString }.orEmpty()
                // Document type code 2 (cédula) gets the personal discount; other documents pay the regular price.
                val personal = body.get("documentType")?.asString == "2"
                val found = prices.filter { it.get("plu").asString in plus }
                if (found.isEmpty()) 404 to backend.errors("404", "Sin ofertas para los productos").apply { addProperty("code", 404) }
                else 200 to JsonObject().apply {
                    addProperty("code", 200)
                    add("errors", JsonArray())
                    add("offers", JsonArray().apply {
                        found.forEach { p ->
                            val regular = p.get("regularPrice").asDouble
                            val pct = if (personal) p.get("discountPercent").asDouble else 0.0
                            add(JsonObject().apply {
                                addProperty("plu", p.get("plu").asString); addProperty("name", p.get("name").asString)
                                addProperty("regularPrice", regular); addProperty("price", regular * (100 - pct) / 100)
                            })
                        }
                    })
                }
            }
        },
        "GetProductResume" to { request ->
            if (backend.userByToken(request.bearer) == null) unauthorized()
            else {
                val body = request.json()
                val product = prices.firstOrNull { it.get("barcode").asString == body.get("barcode")?.asString }
                when {
                    body.get("storeCode")?.asString !in stores -> 404 to backend.errors("404", "La tienda no existe").apply { addProperty("code", 404) }
                    product == null -> 404 to backend.errors("404", "Producto no encontrado").apply { addProperty("code", 404) }
                    else -> 200 to JsonObject().apply {
                        addProperty("code", 200); add("errors", JsonArray())
                        add("result", JsonObject().apply {
                            addProperty("plu", product.get("plu").asString); addProperty("name", product.get("name").asString)
                            addProperty("price", product.get("regularPrice").asDouble)
                        })
                    }
                }
            }
        }
    )
}
