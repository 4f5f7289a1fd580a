// The content service's endpoints of the backend stand-in (app/v1/content): the recipes (all, of
// the day by weekday, by category, by id), the recipe categories, the cities, the stores near a
// position (within nearbyKm) or by code, and the server's time, from stubs/backend/data/content.json.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit

fun contentRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.contentData", "stubs/backend/data/content.json")).readText()).asJsonObject
    val recipes = data.getAsJsonArray("recipes").map { it.asJsonObject }
    val stores = data.getAsJsonArray("stores").map { it.asJsonObject }

    fun signedIn(request: BackendStandIn.Request) = request.bearer?.isNotBlank() == true
    fun unauthorized() = 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
    fun list(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }
    fun page(items: List<JsonObject>) = JsonObject().apply { add("recipes", list(items)) }

    /** Distance in km between two coordinates (haversine). */
    fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    return mapOf(
        "recipes" to { request -> if (!signedIn(request)) unauthorized() else 200 to backend.ok("recipe", page(recipes)) },
        "recipeofday" to { request ->
            if (!signedIn(request)) unauthorized() else {
                val day = java.time.LocalDate.now().dayOfWeek.value - 1
                val id = data.getAsJsonObject("recipeOfDay").getAsJsonArray("byWeekday")[day].asString
                200 to backend.ok("recipe", recipes.first { it.get("id").asString == id })
            }
        },
        "recipesbycategory" to { request ->
            val category = request.endpoint
            val found = recipes.filter { it.get("category").asString == category }
            when {
                !signedIn(request) -> unauthorized()
                found.isEmpty() -> 404 to backend.errors("404", "No hay recetas en la categor\u00eda $category")
                else -> 200 to backend.ok("recipe", page(found))
            }
        },
        "recipe" to { request ->
            val recipe = recipes.firstOrNull { it.get("id").asString == request.endpoint }
            when {
                !signedIn(request) -> unauthorized()
                recipe == null -> 404 to backend.errors("404", "Receta no encontrada")
                else -> 200 to backend.ok("recipe", recipe)
            }
        },
        "categoriesrecipes" to { request ->
            if (!signedIn(request)) unauthorized()
            else 200 to backend.ok("data", JsonObject().apply { add("categories", data.getAsJsonArray("categories")) })
        },
        "contentcities" to { request ->
            if (!signedIn(request)) unauthorized() else 200 to backend.ok("cities", data.getAsJsonArray("cities"))
        },
        "localdatetime" to { request ->
            if (!signedIn(request)) unauthorized()
            else 200 to backend.ok("localDateTime", com.google.gson.JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.MINUTES).toString()))
        },
        "localdatetimewithseconds" to { request ->
            if (!signedIn(request)) unauthorized()
            else 200 to backend.ok("localDateTime", com.google.gson.JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()))
        },
        "dependencies" to { request ->
            val body = request.json()
            val lat = body.get("latitude")?.asDouble
            val lon = body.get("longitude")?.asDouble
            when {
                !signedIn(request) -> unauthorized()
                lat == null || lon == null -> 400 to backend.errors("400", "Ubicaci\u00f3n requerida")
                else -> {
                    val near = stores.filter { km(lat, lon, it.get("latitude").asDouble, it.get("longitude").asDouble) <= data.get("nearbyKm").asDouble }
                    200 to backend.ok("data", JsonObject().apply { add("content", JsonObject().apply { add("dependencies", list(near)) }) })
                }
            }
        },
        "dependencybyid" to { request ->
            val id = request.json().get("dependencyId")?.asString
            val store = stores.firstOrNull { it.get("code").asString == id }
            when {
                !signedIn(request) -> unauthorized()
                store == null -> 404 to backend.errors("404", "Tienda no encontrada").apply { addProperty("statusCode", 404) }
                else -> 200 to backend.ok("dependency", store)
            }
        }
    )
}
