// The stickers service's endpoints of the backend stand-in: the stickers a user (document number
// and user type) has collected in the current event with the purchases that earned them
// (getStickers), and the count of the current promotion (currentstickers), from
// stubs/backend/data/stickers.json.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun stickersRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.stickersData", "stubs/backend/data/stickers.json")).readText()).asJsonObject
    val users = data.getAsJsonObject("users")

    fun signedIn(request: BackendStandIn.Request) = backend.userByToken(request.bearer) != null

    return mapOf(
        "getStickers" to { request ->
            val body = request.json()
            val userId = body.get("userId")?.asString ?: ""
            val user = users.getAsJsonObject(userId)
            when {
                !signedIn(request) -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                body.get("uuid")?.asString.isNullOrBlank() -> 400 to backend.errors("400", "Solicitud sin identificador")
                // A user with no purchases in the event has no stickers yet.
                user == null -> 200 to backend.ok("data", JsonObject().apply { addProperty("stickers", 0); add("history", com.google.gson.JsonArray()) })
                user.get("userType").asInt != body.get("userType")?.asInt -> 404 to backend.errors("404", "Usuario no encontrado")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    addProperty("stickers", user.get("stickers").asInt)
                    add("history", user.getAsJsonArray("history"))
                })
            }
        },
        "currentstickers" to { request ->
            val user = users.getAsJsonObject(request.json().get("document")?.asString ?: "")
            if (!signedIn(request)) 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
            else 200 to backend.ok("data", JsonObject().apply { addProperty("stickers", user?.get("stickers")?.asInt ?: 0) })
        }
    )
}
