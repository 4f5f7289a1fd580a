// Stand-in for the app's backend services (profile, security, cart, content…), written for this
// project: one local HTTP server on 127.0.0.1 that serves the endpoints the repositories call,
// from the small data set in stubs/backend/data/backend-data.json, keeping in memory the state
// the app's jobs change. The app reaches it through the `backend.url` setting.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class BackendStandIn(dataFile: File = defaultDataFile()) {

    /** A request as the handlers see it: the last path segment names the endpoint. */
    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String, val query: String = "") {
        /** A query-string parameter, decoded. */
        fun param(name: String): String? = query.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == name }?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8") }
        val endpoint: String get() = path.trimEnd('/').substringAfterLast('/')
        val bearer: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.trim()
        fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    }

    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val users: MutableList<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private var server: HttpServer? = null

    /** Every request served, in order (tests read it while requests are still served: reads see a copy). */
    val requests: MutableList<Request> = java.util.concurrent.CopyOnWriteArrayList()

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> serve(exchange) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val request = Request(exchange.requestMethod, exchange.requestURI.path, headers, exchange.requestBody.readBytes().decodeToString(), exchange.requestURI.rawQuery ?: "")
        synchronized(requests) { requests.add(request) }
        val (status, body) = try {
            handle(request)
        } catch (e: Exception) {
            500 to errors("500", e.message ?: "error")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The endpoints served, by the last segment of their path; each area adds its own. */
    private val routes: Map<String, (Request) -> Pair<Int, JsonElement>> = securityRoutes(this) + profileRoutes(this) + lobbyRoutes(this) + cartRoutes(this) + discountRoutes(this) + catalogRoutes(this) + contentRoutes(this) + stickersRoutes(this) + pcoRoutes(this) + walletRoutes(this) + walletHomeRoutes(this) + shoppingRoutes(this) + listsRoutes(this) + turnRoutes(this) + soatRoutes(this) + plpRoutes(this) + foodRoutes(this) + pdpRoutes(this) + fashionRoutes(this) + addressRoutes(this) + healthyLifeRoutes(this) + checkPriceRoutes(this) + deliveryRoutes(this) + preSaleRoutes(this) + mapOf(
        "getProfile" to { request ->
            userByToken(request.bearer)
                ?.let { 200 to ok("data", it.getAsJsonObject("profile")) }
                ?: (401 to errors("401", "Sesión no válida"))
        },
        "getAppTokens" to { _ -> 200 to ok("value", guestTokens()) }
    )

    /** Endpoints whose parameters follow their name in the path (found by that name). */
    private val named = listOf("validateaddresscoverage")

    private fun handle(request: Request): Pair<Int, JsonElement> =
        (named.firstOrNull { "/$it/" in request.path }?.let { routes[it] } ?: routes[request.endpoint]
            ?: routes[request.path.trimEnd('/').substringBeforeLast('/').substringAfterLast('/')])
            ?.invoke(request) ?: (404 to errors("404", "Servicio no encontrado: ${request.endpoint}"))

    private var guests = 0

    /** New app tokens for a guest (a visitor with no account). */
    private fun guestTokens(): JsonObject = synchronized(this) {
        guests++
        JsonObject().apply {
            addProperty("iaccessToken", "iaccess-guest-$guests")
            addProperty("accessToken", "access-guest-$guests")
        }
    }

    /** The user whose identity token is the bearer token. */
    fun userByToken(token: String?): JsonObject? =
        users.firstOrNull { it.getAsJsonObject("tokens").get("iaccessToken").asString == token }

    fun ok(field: String, value: JsonElement): JsonObject = JsonObject().apply {
        add("errors", gson.toJsonTree(emptyList<Any>()))
        add(field, value)
    }

    fun errors(code: String, message: String): JsonObject = JsonObject().apply {
        add("errors", gson.toJsonTree(listOf(mapOf("code" to code, "message" to message))))
    }

    companion object {
        fun defaultDataFile(): File = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json"))
    }
}
