// The Puntos Colombia endpoints of the backend stand-in (profile service): the membership of a
// document (querypuntoscolombia) and the member's balance (getbalancepuntoscolombia, for the
// signed-in user's document), from stubs/backend/data/pco.json; and linking the account by a
// code sent to the member's phone or email (getotppuntoscolombia, validateotppuntoscolombia; the
// last code sent is kept in PcoState for the tests).
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** The last Puntos Colombia code sent, where it went, and the documents linked so far. */
object PcoState {
    var lastOtp: String? = null
    var lastAddress: String? = null
    val linked = mutableSetOf<String>()
}

fun pcoRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val data = JsonParser.parseString(File(System.getProperty("backend.pcoData", "stubs/backend/data/pco.json")).readText()).asJsonObject
    val members = data.getAsJsonObject("members")

    /** The signed-in user's document number. */
    fun documentOf(request: BackendStandIn.Request): String? =
        backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("documentNumber")?.asString

    return mapOf(
        "querypuntoscolombia" to { request ->
            val body = request.json()
            val document = body.get("documentNumber")?.asString ?: ""
            val member = members.getAsJsonObject(document)
            when {
                documentOf(request) == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                document.isBlank() -> 400 to backend.errors("400", "Documento requerido")
                else -> 200 to backend.ok("data", JsonObject().apply {
                    addProperty("isRegistered", member != null && member.get("documentType").asString == body.get("documentType")?.asString)
                    addProperty("points", member?.getAsJsonObject("balance")?.get("points")?.asLong ?: 0)
                    // The member's contact channels, masked as the service gives them.
                    member?.get("phone")?.asString?.let { addProperty("mobilePhoneNo", it.take(3) + "****" + it.takeLast(3)) }
                    member?.get("email")?.asString?.let { addProperty("email", it.take(2) + "***" + it.substring(it.indexOf('@'))) }
                })
            }
        },
        "getbalancepuntoscolombia" to { request ->
            val document = documentOf(request)
            val member = document?.let { members.getAsJsonObject(it) }
            when {
                document == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                member == null -> 404 to backend.errors("POS_CUSTOMER_NOT_FOUND", "No tienes cuenta Puntos Colombia")
                else -> 200 to backend.ok("balance", member.getAsJsonObject("balance"))
            }
        },
        "getotppuntoscolombia" to { request ->
            val body = request.json()
            val member = members.getAsJsonObject(body.get("documentNumber")?.asString ?: "")
            val address = when (body.get("method")?.asString) {
                "sms" -> member?.get("phone")?.asString
                "email" -> member?.get("email")?.asString
                else -> null
            }
            when {
                documentOf(request) == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                member == null -> 200 to backend.errors("POS_CUSTOMER_NOT_FOUND", "No tienes cuenta Puntos Colombia")
                address == null -> 200 to backend.errors("400", "Medio de contacto no v\u00e1lido")
                else -> {
                    PcoState.lastOtp = "%06d".format((100000..999999).random())
                    PcoState.lastAddress = address
                    200 to backend.ok("data", JsonObject().apply { addProperty("result", true) })
                }
            }
        },
        "validateotppuntoscolombia" to { request ->
            val body = request.json()
            val document = body.get("documentNumber")?.asString ?: ""
            when {
                documentOf(request) == null -> 401 to backend.errors("401", "Sesi\u00f3n no v\u00e1lida")
                PcoState.lastOtp == null || body.get("otp")?.asString != PcoState.lastOtp ->
                    200 to backend.errors("OTP_INVALID", "El c\u00f3digo no es correcto")
                else -> {
                    PcoState.linked.add(document)
                    200 to backend.ok("otp", JsonObject().apply {
                        addProperty("reference", "pco-$document")
                        addProperty("code", PcoState.lastOtp)
                    }).also { PcoState.lastOtp = null }
                }
            }
        }
    )
}
