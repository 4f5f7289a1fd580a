// The "Mi descuento" endpoints of the backend stand-in: the coupon lists (getdiscounts, grouped;
// getdiscountslobby, flat; preloadgetdiscounts) and the coupon actions (activatecoupon,
// deactivatecoupon). Coupons come from data/discounts.json; which ones each user has active is
// kept in memory per identity token, so an activated coupon stays active in later lists.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** Coupons active per user (identity token), by dhCuponId; tests read and reset it. */
object DiscountState {
    val active = mutableMapOf<String, MutableSet<String>>()
}

fun discountRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val file = File(System.getProperty("backend.discounts", "stubs/backend/data/discounts.json"))
    /** Groups of coupons; a single coupon is a group of one. */
    val groups: List<List<JsonObject>> = JsonParser.parseString(file.readText()).asJsonObject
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

    return mapOf(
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
    )
}
