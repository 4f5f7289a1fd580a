// The catalogue endpoints of the backend stand-in that the departments' categories and the product
// lists call, from stubs/backend/data/plp.json: departmentsandcategories (each department with its
// categories and subcategories); updateaddress (the signed-in user's delivery address changed from
// the shopping header, kept in PlpState).
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** What the product-list screens changed while the stand-in runs (tests read it). */
object PlpState {
    /** The last address each user's updateaddress sent, by user id. */
    val addresses = mutableMapOf<String, JsonObject>()
}

fun plpRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "plp.json").readText()).asJsonObject

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    return mapOf(
        "departmentsandcategories" to { request ->
            if (!authorized(request)) {
                unauthorized()
            } else {
                200 to backend.ok("data", JsonObject().apply {
                    add("departments", data.getAsJsonArray("departmentsAndCategories").deepCopy())
                })
            }
        },
        "updateaddress" to update@{ request ->
            val user = backend.userByToken(request.bearer) ?: return@update unauthorized()
            val address = request.json().getAsJsonObject("address")
            if (address == null || address.get("addressId")?.asString.isNullOrEmpty()) {
                return@update 400 to backend.errors("400", "Dirección sin identificador")
            }
            val id = user.getAsJsonObject("profile").get("id").asString
            synchronized(PlpState) { PlpState.addresses[id] = address.deepCopy() }
            200 to JsonObject().apply {
                add("errors", com.google.gson.JsonArray())
                add("addresses", com.google.gson.JsonArray().apply { add(address.deepCopy()) })
            }
        }
    )
}
