// The profile endpoints of the backend stand-in: updateuserdata, which completes or changes the
// profile of the user whose identity token is the bearer, or, sent with app tokens that belong to
// no user (a visitor registering), opens a new account with the data. Changes are kept in memory,
// so getProfile and the logins answer with them afterwards.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Accounts opened while the stand-in runs (tests read them). */
object ProfileState {
    val createdAccounts = mutableListOf<JsonObject>()
    var counter = 0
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

    return mapOf(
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
