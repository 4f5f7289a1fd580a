// The security endpoints of the backend stand-in: login sessions (enableLogin), one-time codes sent
// to a user (generateOtp, createPasswordOtp) and their checks (validateOtp, validatePassword), the
// password login, and the tokens a signed-in session lives on (session tokens, app tokens through
// refreshAppTokens, validation, logout). Codes, cookies and tokens are kept in memory.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Codes, cookies and tokens handed out so far, and the last code sent (tests read it). */
object SecurityState {
    /** Login sessions (enableLogin) by value: the code sent within it and whose it is. */
    val sessions = mutableMapOf<String, PendingCode?>()
    /** Codes sent to reset or create a password, by the user's email. */
    val passwordCodes = mutableMapOf<String, String>()
    /** Sessions whose code was checked (validateOtp): they may set the user's first password. */
    val validatedSessions = mutableMapOf<String, JsonObject>()
    val authCookies = mutableMapOf<String, JsonObject>()
    val sessionTokens = mutableMapOf<String, JsonObject>()
    val refreshTokens = mutableMapOf<String, JsonObject>()
    /** Passwords set while the stand-in runs, by email. */
    val passwords = mutableMapOf<String, String>()
    var lastOtp: String? = null
    var counter = 0

    class PendingCode(val user: JsonObject, val code: String)

    fun next(): Int = synchronized(this) { ++counter }
}

fun securityRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val state = SecurityState

    fun text(user: JsonObject, key: String): String = user.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    fun String.field(request: BackendStandIn.Request): String =
        request.json().get(this)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    /** The user known by this email, phone or document. */
    fun userBy(login: String): JsonObject? = if (login.isBlank()) null else
        backend.users.firstOrNull { user -> listOf("email", "phone", "document").any { text(user, it).equals(login, true) } }

    fun passwordOf(user: JsonObject): String = state.passwords[text(user, "email")] ?: text(user, "password")

    fun newCode(): String = synchronized(state) {
        val code = "%06d".format((100000..999999).random())
        state.lastOtp = code
        code
    }

    fun value(v: String) = backend.ok("value", JsonPrimitive(v))
    fun refused(code: String, message: String) = 200 to backend.errors(code, message)

    /** The answer of a check that signs the user in: the auth cookie of a new login. */
    fun signedIn(user: JsonObject, session: String): JsonObject {
        val cookie = "authcookie-${state.next()}"
        state.authCookies[cookie] = user
        val id = user.getAsJsonObject("profile").get("id").asString
        return JsonObject().apply {
            add("errors", JsonArray())
            add("result", JsonObject().apply { addProperty("value", "true"); addProperty("session", session) })
            addProperty("authStatus", if (passwordOf(user).isEmpty()) "PasswordRequired" else "Success")
            val pair = JsonObject().apply { addProperty("name", "VtexIdclientAutCookie"); addProperty("value", cookie) }
            add("authCookie", pair)
            add("cookie", pair)
            addProperty("token", cookie)
            addProperty("tokenType", id)
            addProperty("scope", cookie)
            addProperty("expiresIn", 86400)
            addProperty("userId", id)
        }
    }

    /** New session tokens for the user; the refresh token gets the user's app tokens. */
    fun newSessionTokens(user: JsonObject): JsonObject {
        val n = state.next()
        val tokens = JsonObject().apply {
            addProperty("accessToken", "session-access-$n")
            addProperty("refreshToken", "refresh-$n")
            addProperty("sessionToken", "session-$n")
            addProperty("vtexSegment", "segment-$n")
            addProperty("regionId", "region-1")
        }
        state.sessionTokens["session-$n"] = user
        state.refreshTokens["refresh-$n"] = user
        return tokens
    }

    return mapOf(
        "enableLogin" to { _ ->
            val session = "vss-${state.next()}"
            state.sessions[session] = null
            200 to value(session)
        },
        // The code goes to the user's phone; an unknown user or session is answered "false".
        "generateOtp" to { request ->
            val session = "session".field(request)
            val user = userBy("email".field(request))
            if (user == null || !state.sessions.containsKey(session)) {
                200 to value("false")
            } else {
                state.sessions[session] = SecurityState.PendingCode(user, newCode())
                200 to value("true")
            }
        },
        "validateOtp" to { request ->
            val session = "reference".field(request)
            val pending = state.sessions[session]
            val login = "phone".field(request)
            when {
                pending == null -> refused("INVALID_SESSION", "La sesión de ingreso venció, pide un código nuevo")
                pending.code != "otp".field(request) || userBy(login) != pending.user ->
                    refused("INVALID_CODE", "El código no es válido")
                else -> {
                    state.sessions.remove(session)
                    state.validatedSessions[session] = pending.user
                    200 to signedIn(pending.user, session)
                }
            }
        },
        // The code to set a new password goes to the user's email.
        "createPasswordOtp" to { request ->
            val user = userBy("email".field(request))
            if (user == null || text(user, "email").isEmpty()) {
                refused("USER_NOT_FOUND", "No encontramos una cuenta con ese correo")
            } else {
                state.passwordCodes[text(user, "email")] = newCode()
                200 to value("")
            }
        },
        // The proof is the emailed code, or a session whose code was checked (first password).
        "validatePassword" to { request ->
            val user = userBy("userName".field(request))
            val otp = "otp".field(request)
            val password = "newPassword".field(request)
            when {
                user == null -> refused("USER_NOT_FOUND", "No encontramos una cuenta con ese correo")
                state.passwordCodes[text(user, "email")] != otp && state.validatedSessions[otp] != user ->
                    refused("INVALID_CODE", "El código no es válido")
                password.length < 8 || password != "confirmPassword".field(request) ->
                    refused("VALIDATION", "La contraseña no es válida")
                else -> {
                    state.passwordCodes.remove(text(user, "email"))
                    state.validatedSessions.remove(otp)
                    state.passwords[text(user, "email")] = password
                    200 to signedIn(user, otp)
                }
            }
        },
        "passwordLogin" to { request ->
            val user = userBy("login".field(request))
            when {
                !state.sessions.containsKey("vss".field(request)) ->
                    refused("INVALID_SESSION", "La sesión de ingreso venció, inténtalo de nuevo")
                user == null || passwordOf(user).isEmpty() || passwordOf(user) != "password".field(request) ->
                    refused("VALIDATION", "Usuario o contraseña incorrectos")
                else -> {
                    state.sessions.remove("vss".field(request))
                    val answer = signedIn(user, "vss".field(request))
                    200 to backend.ok("value", JsonObject().apply {
                        addProperty("token", answer.get("token").asString)
                        add("cookie", answer.get("authCookie"))
                        addProperty("expiresIn", 86400)
                        addProperty("user", answer.get("userId").asString)
                        addProperty("refreshToken", "login-refresh-${state.next()}")
                    })
                }
            }
        },
        "getSessionTokens" to { request ->
            val parameters = request.json().getAsJsonObject("parameters") ?: JsonObject()
            val user = state.authCookies[parameters.get("authCookie")?.asString ?: ""]
            if (user == null) refused("401", "Sesión no válida") else 200 to backend.ok("value", newSessionTokens(user))
        },
        "updatesessiontokens" to { request ->
            val user = state.sessionTokens["sessionToken".field(request)]
            if (user == null) refused("401", "Sesión no válida") else 200 to backend.ok("value", newSessionTokens(user))
        },
        // The user's app tokens, for the refresh token of their session.
        "refreshAppTokens" to { request ->
            val user = state.refreshTokens["refreshToken".field(request)]
            if (user == null) refused("401", "Sesión no válida")
            else 200 to backend.ok("value", user.getAsJsonObject("tokens").deepCopy().apply {
                addProperty("refreshToken", "refreshToken".field(request))
                addProperty("expiresIn", 86400)
            })
        },
        "getAppidentitytoken" to { _ ->
            200 to backend.ok("value", JsonObject().apply { addProperty("iaccessToken", "iaccess-app-${state.next()}") })
        },
        "validateSession" to { request ->
            if (state.sessionTokens.containsKey("sessionToken".field(request))) 200 to backend.ok("value", JsonPrimitive(true))
            else refused("401", "Sesión no válida")
        },
        // Ends the login of this cookie and the sessions opened with it.
        "logout" to { request ->
            val user = state.authCookies.remove("cookie".field(request))
            if (user != null) {
                state.sessionTokens.values.removeIf { it == user }
                state.refreshTokens.values.removeIf { it == user }
            }
            200 to backend.ok("value", JsonObject())
        }
    )
}
