// The healthy-life endpoints of the backend stand-in (the nutritional analysis service, base path
// /healthylife): clients (exists, save, get by document, list, delete), the family group (save, by
// client, by id, delete, the relationships), the analysis of a client's purchases by food group,
// and a food group's suggestions for a range. From stubs/backend/data/healthylife.json, with the
// clients and family groups kept in memory (HealthyLifeState). The stand-in routes by the path's
// last segment (or the one before it), so the paths that end in a document (type/number) or in a
// food group are registered under those segments too and told apart here by their path.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import kotlin.math.roundToInt

object HealthyLifeState {
    lateinit var data: JsonObject
    val clients = mutableListOf<JsonObject>()
    val familyGroups = mutableListOf<JsonObject>()
    var counter = 0

    /** Back to the data set's clients and family groups. */
    fun reset() = synchronized(this) {
        clients.clear()
        familyGroups.clear()
        data.getAsJsonArray("clients").forEach { clients.add(it.asJsonObject.deepCopy()) }
        data.getAsJsonArray("familyGroups").forEach { familyGroups.add(it.asJsonObject.deepCopy()) }
        counter = 0
    }

    fun client(documentType: String, documentNumber: String): JsonObject? = clients.firstOrNull {
        it.get("documentType").asString == documentType && it.get("documentNumber").asString == documentNumber
    }
}

fun healthyLifeRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    HealthyLifeState.data = JsonParser.parseString(File(dataDir, "healthylife.json").readText()).asJsonObject
    HealthyLifeState.reset()
    val state = HealthyLifeState
    val gson = Gson()
    fun groups(): List<JsonObject> = state.data.getAsJsonArray("foodGroups").map { it.asJsonObject }
    fun ranges(): List<JsonObject> = state.data.getAsJsonArray("ranges").map { it.asJsonObject }

    fun text(json: JsonObject?, key: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    fun nextId(prefix: String) = "$prefix-${100 + ++state.counter}"

    /** The client's analysis: each food group's share of the purchases against its recommended one. */
    fun analysis(documentType: String, documentNumber: String): JsonObject {
        val purchases = state.data.getAsJsonObject("purchases").getAsJsonArray(documentNumber)?.map { it.asJsonObject }.orEmpty()
        val total = purchases.sumOf { it.get("quantity").asInt }.coerceAtLeast(1)
        val tolerance = state.data.get("tolerance").asInt
        val byRange = ranges().associateBy { text(it, "id") }
        val items = JsonArray()
        groups().forEach { group ->
            val id = text(group, "id")
            val share = (purchases.filter { text(it, "foodGroup") == id }.sumOf { it.get("quantity").asInt } * 100.0 / total).roundToInt()
            val recommended = group.get("recommended").asInt
            val range = byRange.getValue(when {
                share < recommended - tolerance -> "nocumple"
                share > recommended + tolerance -> "supero"
                else -> "cumple"
            })
            items.add(JsonObject().apply {
                addProperty("code", id)
                addProperty("title", text(group, "name"))
                add("image", JsonObject().apply { addProperty("url", text(group, "image")); addProperty("alt", text(range, "id")) })
                addProperty("percentage", share)
                addProperty("recommended", recommended)
                add("details", JsonArray().apply {
                    add(JsonObject().apply {
                        add("image", JsonObject().apply { addProperty("url", text(range, "icon")); addProperty("alt", text(range, "name")) })
                        addProperty("text", text(range, "name"))
                    })
                })
            })
        }
        return JsonObject().apply {
            addProperty("documentType", documentType.toIntOrNull() ?: 0)
            addProperty("documentNumber", documentNumber)
            add("items", items)
            addProperty("iconCumple", text(byRange["cumple"], "icon"))
            addProperty("iconNoCumple", text(byRange["nocumple"], "icon"))
            addProperty("iconSupero", text(byRange["supero"], "icon"))
            addProperty("textCumple", text(byRange["cumple"], "text"))
            addProperty("textNoCumple", text(byRange["nocumple"], "text"))
            addProperty("textSupero", text(byRange["supero"], "text"))
        }
    }

    /** The group of the client with that document, or null. */
    fun groupOf(client: JsonObject?): JsonObject? =
        client?.let { c -> state.familyGroups.firstOrNull { text(it, "clientId") == text(c, "id") } }

    fun serve(request: BackendStandIn.Request): Pair<Int, JsonElement> = synchronized(state) {
        if (backend.userByToken(request.bearer) == null || request.headers["authorizationapp"].isNullOrEmpty()) {
            return 401 to backend.errors("401", "Sesión no válida")
        }
        val segments = request.path.substringAfter("/healthylife/").trim().trimEnd('/').split('/')
        val method = request.method.uppercase()
        when {
            segments == listOf("clients", "clientexist") -> {
                val body = request.json()
                val client = state.client(text(body, "documentType"), text(body, "documentNumber"))
                200 to backend.ok("data", JsonObject().apply {
                    addProperty("exist", client != null)
                    client?.let { addProperty("clientId", text(it, "id")) }
                })
            }
            segments == listOf("clients") && method == "POST" -> {
                val body = request.json()
                val missing = listOf("documentNumber", "birthDate", "gender").filter { text(body, it).isEmpty() }
                if (missing.isNotEmpty()) return 200 to backend.errors("400", "Faltan datos: ${missing.joinToString()}")
                val client = state.client(text(body, "documentType"), text(body, "documentNumber"))
                    ?: JsonObject().also { it.addProperty("id", nextId("hl")); state.clients.add(it) }
                listOf("documentType", "documentNumber", "name", "email", "birthDate", "gender").forEach { key ->
                    body.get(key)?.let { client.add(key, it) }
                }
                200 to backend.ok("data", JsonObject().apply { addProperty("id", text(client, "id")) })
            }
            segments == listOf("clients", "getclients") -> 200 to backend.ok("data", JsonObject().apply { add("clients", gson.toJsonTree(state.clients)) })
            segments.size == 4 && segments[0] == "clients" && segments[1] == "getclient" ->
                state.client(segments[2], segments[3])?.let { 200 to backend.ok("data", it) }
                    ?: (200 to backend.errors("404", "No eres cliente de Vida saludable"))
            segments.size == 3 && segments[0] == "clients" && method == "DELETE" -> {
                val client = state.client(segments[1], segments[2])
                client?.let { c -> state.familyGroups.removeAll { text(it, "clientId") == text(c, "id") }; state.clients.remove(c) }
                200 to JsonPrimitive(client != null)
            }
            segments == listOf("familygroup") && method == "POST" -> {
                val body = request.json()
                val client = state.client(text(body, "documentType"), text(body, "documentNumber"))
                    ?: return 200 to backend.errors("404", "No eres cliente de Vida saludable")
                val group = groupOf(client) ?: JsonObject().also {
                    it.addProperty("id", nextId("fg")); it.addProperty("clientId", text(client, "id")); it.add("members", JsonArray())
                    state.familyGroups.add(it)
                }
                val members = JsonArray()
                body.getAsJsonArray("members")?.forEach { m ->
                    val member = m.asJsonObject.deepCopy()
                    if (text(member, "name").isEmpty()) return 200 to backend.errors("400", "El nombre del integrante es obligatorio")
                    if (text(member, "id").isEmpty()) member.addProperty("id", nextId("m"))
                    members.add(member)
                }
                group.add("members", members)
                200 to backend.ok("data", group)
            }
            // A group by its id, or one member of a group by the member's id.
            segments.size == 2 && segments[0] == "familygroup" && method == "DELETE" ->
                200 to JsonPrimitive(state.familyGroups.removeAll { text(it, "id") == segments[1] } ||
                    state.familyGroups.any { group -> group.getAsJsonArray("members")?.asList()?.removeIf { text(it.asJsonObject, "id") == segments[1] } == true })
            segments.size == 3 && segments[0] == "familygroup" && segments[1] == "getfamilygroup" ->
                state.familyGroups.firstOrNull { text(it, "id") == segments[2] }?.let { 200 to backend.ok("data", it) }
                    ?: (200 to backend.errors("404", "Grupo familiar no encontrado"))
            segments.size == 4 && segments[1] == "getfamilygroupbyclientid" ->
                groupOf(state.client(segments[2], segments[3]))?.let { 200 to backend.ok("data", it) }
                    ?: (200 to backend.errors("404", "Aún no tienes grupo familiar"))
            segments.size == 3 && segments[1] == "getrelationships" ->
                200 to backend.ok("result", JsonObject().apply { add("relationships", state.data.getAsJsonArray("relationships")) })
            segments == listOf("analysis", "analysisquery") -> {
                val body = request.json()
                if (state.client(text(body, "documentType"), text(body, "documentNumber")) == null) {
                    200 to backend.errors("404", "No eres cliente de Vida saludable")
                } else {
                    200 to backend.ok("data", analysis(text(body, "documentType"), text(body, "documentNumber")))
                }
            }
            segments.size == 4 && segments[1] == "getsuggestionfoodgroup" -> {
                val range = ranges().firstOrNull { text(it, "id") == segments[2] }
                val group = groups().firstOrNull { text(it, "id") == segments[3] }
                if (range == null || group == null) return 200 to backend.errors("404", "Grupo de alimentos no encontrado")
                200 to backend.ok("data", JsonObject().apply {
                    addProperty("idFoodGroup", text(group, "id"))
                    addProperty("idRange", text(range, "id"))
                    addProperty("name", text(group, "name"))
                    addProperty("rangeName", text(range, "name"))
                    addProperty("description", text(group, "description"))
                    addProperty("recommendation", text(group.getAsJsonObject("advice"), text(range, "id")))
                    add("suggestions", group.getAsJsonArray("products"))
                })
            }
            else -> 404 to backend.errors("404", "Servicio no encontrado: ${request.path}")
        }
    }

    // The document types the app sends (getclient/{type}/{number}, …) and the food groups
    // (getsuggestionfoodgroup/{range}/{group}) are the segments those paths are found by.
    val keys = listOf("clientexist", "clients", "getclients", "familygroup", "getfamilygroup", "getrelationships",
        "analysisquery", "1", "2", "3", "4") + groups().map { text(it, "id") }
    // The relationships' path ends in the partner, "exito", which is also the lobby's CMS key: a
    // healthy-life path is served here, any other by the lobby's CMS route.
    val cms = lobbyRoutes(backend).getValue("exito")
    return keys.associateWith { { request: BackendStandIn.Request -> serve(request) } } +
        ("exito" to { request: BackendStandIn.Request -> if ("/healthylife/" in request.path) serve(request) else cms(request) })
}
