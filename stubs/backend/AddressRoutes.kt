// The address endpoints of the backend stand-in, beside ProfileRoutes (which lists the addresses):
// the departments and their cities (availablelocations/departamentos, from profile.json
// "locations"), a new address (POST setaddress: saved with a new id and made the default one), an
// address deleted (deleteaddress?addressName=<id>), an address chosen or changed (PATCH
// updateaddress: its fields and coordinates stored, and it becomes the default one), and the
// coverage-and-coordinates lookup (GET checkaddresscoverage/<city>/<street>/<partner>, each value
// Base64, the city by name or by code): a city with home-delivery coverage (profile.json
// "coverage", "food") answers the coordinates of its centre (data/addresses.json), any other city
// "no coverage". The coverage path's last segment is the partner, so that route is found under
// the partners' Base64 names. The coverage check (validateaddresscoverage/<city>/<street>/<partner>,
// found by that name) answers from the same coverage a code naming what the city has (food, not
// food) or "SIN_COBERTURA", as ProfileRepository's handlers read it.
// The addresses are ProfileState's, kept in memory per user.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Base64

fun addressRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val profile = JsonParser.parseString(File(dataDir, "profile.json").readText()).asJsonObject
    val data = JsonParser.parseString(File(dataDir, "addresses.json").readText()).asJsonObject
    val coverage = profile.getAsJsonObject("coverage")
    val centers = data.getAsJsonObject("cityCenters")
    val locations = profile.getAsJsonArray("locations").map { it.asJsonObject }

    /** A city's name, given its name or its code. */
    fun cityName(value: String): String = locations.flatMap { it.getAsJsonArray("cities").map { city -> city.asJsonObject } }
        .firstOrNull { it.get("id").asString == value }?.get("name")?.asString ?: value

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    /** The signed-in user's addresses, or null when the bearer is no user's. */
    fun addressesOf(request: BackendStandIn.Request): JsonArray? {
        val id = backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("id")?.asString ?: return null
        return synchronized(ProfileState) { ProfileState.addresses.getOrPut(id) { JsonArray() } }
    }

    fun decode(value: String): String = try {
        String(Base64.getMimeDecoder().decode(value.trim()), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        value
    }

    val checkCoverage: (BackendStandIn.Request) -> Pair<Int, JsonElement> = { request ->
        val segments = request.path.trimEnd('/').split('/')
        val at = segments.indexOf("checkaddresscoverage")
        if (backend.userByToken(request.bearer) == null && request.bearer.isNullOrBlank()) unauthorized()
        else if (at < 0 || segments.size < at + 4) 400 to backend.errors("400", "Faltan la ciudad o la dirección")
        else {
            val city = cityName(decode(segments[at + 1]))
            val covered = coverage.getAsJsonObject(city)?.get("food")?.asBoolean == true
            val center = centers.getAsJsonArray(city)
            if (!covered || center == null) 404 to backend.errors("SIN_COBERTURA", "No hay cobertura en $city")
            else 200 to JsonObject().apply {
                addProperty("coordinateX", center[0].asDouble.toString())
                addProperty("coordinateY", center[1].asDouble.toString())
            }
        }
    }

    val routes = mutableMapOf<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>>(
        // The coverage of a city (validateaddresscoverage/<city>/<street>/<partner>, the city by name
        // or by code): a code naming what it covers (food, not food), or "SIN_COBERTURA".
        "validateaddresscoverage" to { request ->
            val segments = request.path.trimEnd('/').split('/')
            val city = coverage.getAsJsonObject(cityName(segments[segments.indexOf("validateaddresscoverage") + 1]))
            val kinds = listOf("food" to "ALIMENTOS", "notFood" to "NO_ALIMENTOS").filter { city?.get(it.first)?.asBoolean == true }
            if (backend.userByToken(request.bearer) == null && request.bearer.isNullOrBlank()) unauthorized()
            else 200 to backend.ok("coverage", JsonObject().apply {
                addProperty("code", if (kinds.isEmpty()) "SIN_COBERTURA" else "COBERTURA_" + kinds.joinToString("_Y_") { it.second })
            })
        },
        // The departments with their cities, as the address form's list decodes them (a bare list).
        "departamentos" to { request ->
            if (backend.userByToken(request.bearer) == null && request.bearer.isNullOrBlank()) unauthorized()
            else 200 to JsonArray().apply {
                for (location in locations) add(JsonObject().apply {
                    val department = location.get("department").asString
                    addProperty("id", department)
                    addProperty("name", department)
                    add("cities", JsonArray().apply {
                        for (city in location.getAsJsonArray("cities")) add(JsonObject().apply {
                            val item = city.asJsonObject
                            addProperty("code", item.get("id").asString)
                            addProperty("cityName", item.get("name").asString)
                            addProperty("departmentId", department)
                        })
                    })
                })
            }
        },
        // A new address of the signed-in user: saved with a new id as the default address.
        "setaddress" to { request ->
            val addresses = addressesOf(request)
            val sent = request.json().getAsJsonObject("address") ?: JsonObject()
            val street = sent.get("address")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            if (addresses == null) unauthorized()
            else if (street.isBlank() && sent.get("complement")?.asString.isNullOrBlank()) 400 to backend.errors("400", "Falta la dirección")
            else synchronized(ProfileState) {
                val id = "a-" + (addresses.size() + 1 + ProfileState.counter++)
                val saved = sent.deepCopy().apply {
                    addProperty("id", id)
                    addProperty("addressId", id)
                }
                for (address in addresses) address.asJsonObject.addProperty("isDefault", false)
                saved.addProperty("isDefault", true)
                addresses.add(saved)
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    add("data", JsonArray().apply {
                        add(JsonObject().apply {
                            add("errors", JsonArray())
                            add("data", addresses.deepCopy())
                        })
                    })
                }
            }
        },
        "deleteaddress" to { request ->
            val addresses = addressesOf(request)
            val id = request.param("addressName").orEmpty()
            if (addresses == null) unauthorized() else synchronized(ProfileState) {
                val found = addresses.firstOrNull { it.asJsonObject.get("id")?.asString == id }
                if (found == null) 404 to backend.errors("404", "No existe la dirección $id")
                else {
                    addresses.remove(found)
                    // The default address deleted: the first one left becomes the default.
                    if (found.asJsonObject.get("isDefault")?.asBoolean == true && addresses.size() > 0)
                        addresses[0].asJsonObject.addProperty("isDefault", true)
                    200 to JsonObject().apply {
                        add("errors", JsonArray())
                        addProperty("deleteAddress", true)
                    }
                }
            }
        },
        "updateaddress" to { request ->
            val addresses = addressesOf(request)
            val sent = request.json().getAsJsonObject("address") ?: JsonObject()
            // The address screens send its id, the shopping header its addressId.
            val id = (sent.get("id") ?: sent.get("addressId"))?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            if (addresses == null) unauthorized() else synchronized(ProfileState) {
                val found = addresses.firstOrNull { it.asJsonObject.get("id")?.asString == id }?.asJsonObject
                if (found == null) 404 to backend.errors("404", "No existe la dirección $id")
                else {
                    for ((key, value) in sent.entrySet()) {
                        val blank = value.isJsonNull || (value.isJsonPrimitive && value.asString.isBlank()) ||
                            (value.isJsonArray && value.asJsonArray.size() == 0)
                        if (!blank && key != "id") found.add(key, value)
                    }
                    for (address in addresses) address.asJsonObject.addProperty("isDefault", address === found)
                    200 to JsonObject().apply {
                        add("errors", JsonArray())
                        add("addresses", addresses.deepCopy())
                    }
                }
            }
        }
    )
    for (partner in data.getAsJsonArray("partners"))
        routes[Base64.getEncoder().encodeToString(partner.asString.toByteArray())] = checkCoverage
    return routes
}
