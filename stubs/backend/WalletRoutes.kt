// The wallet (Tuya) and identity (SmileId) endpoints of the backend stand-in. The wallets, their
// balances and movements, the QR codes and the cities come from stubs/backend/data/wallet.json;
// balances, movements, new wallets, issued OTPs, QR payments and enrolled cards are kept in memory
// while the stand-in runs (tests read WalletState).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** The wallet service's state while the stand-in runs. */
object WalletState {
    /** Wallets by document number. */
    val wallets = linkedMapOf<String, JsonObject>()
    /** Document numbers the wallet query answers with another status code (e.g. DATA_UPDATE). */
    val statusByDocument = mutableMapOf<String, Int>()
    /** QR payments by transaction id. */
    val payments = mutableMapOf<String, JsonObject>()
    /** Cash-out codes issued. */
    val cashOuts = mutableListOf<JsonObject>()
    /** Identity users by id, their accepted terms, cards and BINs. */
    val identities = linkedMapOf<String, JsonObject>()
    var otpCode = "123456"
    var counter = 0
    var loaded = false
}

fun walletRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val data = JsonParser.parseString(File(dataDir, "wallet.json").readText()).asJsonObject
    val qrCodes = data.getAsJsonArray("qrCodes").map { it.asJsonObject }
    val sessionMinutes = data.get("sessionMinutes").asString
    synchronized(WalletState) {
        if (!WalletState.loaded) {
            data.getAsJsonArray("wallets").forEach {
                val wallet = it.asJsonObject.deepCopy()
                WalletState.wallets[wallet.get("documentNumber").asString] = wallet
            }
            WalletState.otpCode = data.get("otpCode").asString
            WalletState.loaded = true
        }
    }

    fun text(json: JsonObject?, key: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    fun number(json: JsonObject?, key: String): Double =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    /** The wallet of the signed-in user (the bearer token's profile), or of a phone number. */
    fun walletOfToken(request: BackendStandIn.Request): JsonObject? {
        val document = backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("documentNumber")?.asString
        return WalletState.wallets[document]
    }

    fun walletOfPhone(phone: String): JsonObject? = WalletState.wallets.values.firstOrNull { text(it, "phone") == phone }

    fun walletJson(wallet: JsonObject) = JsonObject().apply {
        for (key in listOf("accountNumber", "customerId", "name", "phone", "documentType", "documentNumber")) {
            addProperty(key, text(wallet, key))
        }
    }

    fun addMovement(wallet: JsonObject, description: String, value: Double, date: String = "16/12/2026") {
        wallet.getAsJsonArray("movements").add(JsonObject().apply {
            addProperty("fecha", date)
            addProperty("descripcion", description)
            addProperty("valor", value)
        })
    }

    fun answer(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
        add("errors", JsonArray())
        for ((key, value) in fields) when (value) {
            is JsonElement -> add(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            null -> {}
            else -> addProperty(key, value.toString())
        }
    }

    fun walletQuery(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val document = text(body, "numeroDocumento")
        val wallet = synchronized(WalletState) { WalletState.wallets[document] }
        val code = WalletState.statusByDocument[document] ?: if (wallet != null) 1006 else 1001
        val walletData = JsonObject().apply {
            if (wallet != null) {
                add("wallet", walletJson(wallet))
                addProperty("availableBalance", number(wallet, "balance").toLong().toString())
            }
            addProperty("caducidadSesion", sessionMinutes)
        }
        return 200 to answer("code" to code, "data" to walletData)
    }

    fun generateOtp(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val profilePhone = backend.userByToken(request.bearer)?.getAsJsonObject("profile")?.get("phone")?.asString ?: ""
        val reference = synchronized(WalletState) { "otp-${++WalletState.counter}" }
        return 200 to answer(
            "code" to 2001,
            "identifiers" to JsonObject().apply { addProperty("type", "celular"); addProperty("value", profilePhone) },
            "data" to JsonObject().apply { addProperty("value", text(body, "transactionType")); addProperty("session", reference) }
        )
    }

    fun validateOtp(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        if (text(body, "otp") != WalletState.otpCode) return 200 to backend.errors("2102", "El código no es correcto")
        return 200 to answer(
            "code" to 2101,
            "identifiers" to JsonObject().apply { addProperty("type", "celular"); addProperty("value", text(body, "phone")) },
            "timeInitial" to (sessionMinutes.toInt() * 60).toString()
        )
    }

    fun createWallet(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val document = text(body, "numeroDocumento")
        if (document.isEmpty() || text(body, "celular").isEmpty()) return 200 to backend.errors("3003", "Faltan datos para crear la billetera")
        val code = synchronized(WalletState) {
            if (WalletState.wallets.containsKey(document)) 3002 else {
                val number = 9001000 + WalletState.wallets.size + 1
                WalletState.wallets[document] = JsonObject().apply {
                    addProperty("accountNumber", number.toString())
                    addProperty("customerId", "c-$number")
                    addProperty("name", "${text(body, "nombres")} ${text(body, "apellidos")}".trim())
                    addProperty("phone", text(body, "celular"))
                    addProperty("documentType", text(body, "tipoDocumento"))
                    addProperty("documentNumber", document)
                    addProperty("balance", 0)
                    add("lastConnection", JsonObject().apply { addProperty("date", "16/12/2026"); addProperty("hour", "12:00") })
                    add("movements", JsonArray())
                }
                WalletState.statusByDocument.remove(document)
                3001
            }
        }
        return 200 to answer("data" to JsonObject().apply {
            addProperty("code", code)
            addProperty("message", if (code == 3001) "Billetera creada" else "Ya tienes una billetera")
            addProperty("timeInitial", (sessionMinutes.toInt() * 60).toString())
            add("identifiers", JsonObject().apply { addProperty("type", "celular"); addProperty("value", text(body, "celular")) })
        })
    }

    fun sendMoney(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val amount = number(body, "valor")
        return synchronized(WalletState) {
            val from = walletOfPhone(text(body, "celularOrigen")) ?: walletOfToken(request)
            val to = walletOfPhone(text(body, "celularDestino"))
            when {
                from == null -> 200 to backend.errors("4001", "No tienes una billetera")
                to == null -> 200 to backend.errors("4002", "El celular no tiene una billetera")
                amount <= 0 -> 200 to backend.errors("4003", "El monto no es válido")
                amount > number(from, "balance") -> 200 to backend.errors("4004", "Saldo insuficiente")
                else -> {
                    from.addProperty("balance", number(from, "balance") - amount)
                    to.addProperty("balance", number(to, "balance") + amount)
                    addMovement(from, "Envío a ${text(to, "phone")}", -amount)
                    addMovement(to, "Recibido de ${text(from, "phone")}", amount)
                    200 to answer("code" to 200, "reference" to "ENV-${++WalletState.counter}", "name" to text(to, "name"),
                        "message" to text(body, "mensaje"))
                }
            }
        }
    }

    fun qrInfo(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val qr = qrCodes.firstOrNull { text(it, "textQR") == text(request.json(), "textQR") }
            ?: return 200 to answer("code" to 400)
        return 200 to answer("code" to 200, "payload" to JsonObject().apply { addProperty("valid", true); add("info", qr) })
    }

    fun paymentQr(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val qr = qrCodes.firstOrNull { text(it, "textQR") == text(body, "textQR") }
            ?: return 200 to backend.errors("400", "El código Qr no es valido")
        val total = number(body, "valorCompra") + number(body, "valorPropina")
        return synchronized(WalletState) {
            val wallet = walletOfToken(request) ?: return@synchronized 200 to backend.errors("4001", "No tienes una billetera")
            if (total > number(wallet, "balance")) return@synchronized 200 to backend.errors("4004", "Saldo insuficiente")
            wallet.addProperty("balance", number(wallet, "balance") - total)
            addMovement(wallet, "Pago QR ${text(qr, "nombreComercio")}", -total)
            val id = "QR-${++WalletState.counter}"
            val receipt = JsonObject().apply {
                addProperty("IdTransaccion", id)
                addProperty("codigoRespuesta", "00")
                addProperty("nombreComercio", text(qr, "nombreComercio"))
                addProperty("codigoUnicoComercio", text(qr, "codigoUnicoComercio"))
                addProperty("fechaTransaccion", "2026-12-16T12:00:00")
                addProperty("red", "Tuya")
                addProperty("valorCompra", number(body, "valorCompra"))
                addProperty("tipoPropina", 0)
                addProperty("valorPropina", number(body, "valorPropina"))
                add("impuestos", qr.get("impuestos"))
                addProperty("estadoTransaccion", "APROBADA")
                addProperty("valorTotal", total)
                addProperty("numeroAprobacion", "A${WalletState.counter}")
            }
            WalletState.payments[id] = receipt.deepCopy().apply { addProperty("document", text(wallet, "documentNumber")) }
            200 to answer("code" to 200, "data" to receipt)
        }
    }

    fun cancelQr(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val id = text(request.json(), "idTransaccion")
        return synchronized(WalletState) {
            val payment = WalletState.payments[id]
            val wallet = WalletState.wallets[text(payment, "document")]
            if (payment == null || wallet == null || text(payment, "estadoTransaccion") == "ANULADA") {
                return@synchronized 200 to backend.errors("404", "No se encontró el pago a anular")
            }
            payment.addProperty("estadoTransaccion", "ANULADA")
            val total = number(payment, "valorTotal")
            wallet.addProperty("balance", number(wallet, "balance") + total)
            addMovement(wallet, "Anulación pago QR ${text(payment, "nombreComercio")}", total)
            200 to answer("code" to 200, "data" to payment.deepCopy().apply { remove("document") })
        }
    }

    fun movements(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val account = text(request.json(), "accountNumber")
        val wallet = synchronized(WalletState) {
            WalletState.wallets.values.firstOrNull { text(it, "accountNumber") == account } ?: walletOfToken(request)
        } ?: return 200 to backend.errors("4001", "No tienes una billetera")
        val list = wallet.getAsJsonArray("movements").deepCopy()
        return 200 to answer("data" to JsonObject().apply {
            add("movimientos", list)
            addProperty("pagina", 1)
            addProperty("total", list.size())
        })
    }

    fun cashOut(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val body = request.json()
        val amount = number(body, "valor")
        return synchronized(WalletState) {
            val wallet = walletOfPhone(text(body, "celular")) ?: walletOfToken(request)
            when {
                wallet == null -> 200 to backend.errors("4001", "No tienes una billetera")
                amount <= 0 -> 200 to backend.errors("4003", "El monto no es válido")
                amount > number(wallet, "balance") -> 200 to backend.errors("4004", "Saldo insuficiente")
                else -> {
                    wallet.addProperty("balance", number(wallet, "balance") - amount)
                    addMovement(wallet, if (text(body, "tipo") == "PAYMENT_CODE") "Código de pago" else "Retiro", -amount)
                    val code = JsonObject().apply {
                        addProperty("codigo", (100000 + ++WalletState.counter).toString())
                        addProperty("valor", amount)
                        addProperty("vencimiento", "17/12/2026")
                    }
                    WalletState.cashOuts.add(code)
                    200 to answer("data" to code)
                }
            }
        }
    }

    fun lastConnection(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val wallet = synchronized(WalletState) { walletOfToken(request) }
            ?: return 200 to backend.errors("4001", "No tienes una billetera")
        return 200 to answer("data" to wallet.getAsJsonObject("lastConnection"))
    }

    fun cities(): Pair<Int, JsonElement> = 200 to JsonArray().apply {
        data.getAsJsonArray("cities").forEach { city -> add(JsonObject().apply { add("municipio", city) }) }
    }

    // Identity service (SmileId): users by id, with their terms, cards and BINs.

    fun identityOf(request: BackendStandIn.Request, userId: String): JsonObject? = synchronized(WalletState) {
        WalletState.identities[userId]
    }

    fun registerUser(request: BackendStandIn.Request): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        // The form's "name" part: its headers, a blank line, then the value.
        val name = request.body.split(Regex("\r?\n--")).firstOrNull { part ->
            Regex("name=\"?name\"?(;|\\s|$)", RegexOption.MULTILINE).containsMatchIn(part.substringBefore("\n\n").substringBefore("\r\n\r\n")) &&
                !part.contains("filename=")
        }?.let { part -> part.substringAfter("\r\n\r\n", part.substringAfter("\n\n", "")).trim() } ?: ""
        if (name.isEmpty() || !request.body.contains("filename=")) return 200 to backend.errors("422", "Faltan el nombre o la foto")
        val id = synchronized(WalletState) {
            val id = "sid-${++WalletState.counter}"
            WalletState.identities[id] = JsonObject().apply {
                addProperty("userId", id)
                addProperty("name", name)
                addProperty("termsAccepted", false)
                add("cards", data.getAsJsonArray("cards").deepCopy())
                add("bins", JsonArray())
            }
            id
        }
        val result = JsonObject().apply { addProperty("userId", id); addProperty("status", "REGISTERED") }
        return 200 to answer("data" to result, "result" to result)
    }

    fun identityRoute(request: BackendStandIn.Request, action: String): Pair<Int, JsonElement> {
        if (!authorized(request)) return unauthorized()
        val segments = request.path.trimEnd('/').split('/')
        val body = if (request.method == "POST") request.json() else JsonObject()
        val userId = text(body, "userId").ifEmpty { request.headers["userid"] ?: "" }.ifEmpty { segments.last() }
        val user = identityOf(request, userId) ?: return 200 to backend.errors("404", "Usuario no registrado")
        return synchronized(WalletState) {
            when (action) {
                "getuser" -> 200 to answer("data" to user.deepCopy().apply { remove("cards"); remove("bins") })
                "deleteuser" -> {
                    WalletState.identities.remove(userId)
                    200 to answer("statusCode" to 200, "data" to user.deepCopy().apply { remove("cards"); remove("bins") })
                }
                "acceptterms" -> {
                    user.addProperty("termsAccepted", true)
                    200 to answer("statusCode" to 200)
                }
                "cards" -> 200 to answer("data" to JsonObject().apply { add("items", user.getAsJsonArray("cards").deepCopy()) })
                "updatecard" -> {
                    val card = request.json()
                    val cards = user.getAsJsonArray("cards")
                    val index = cards.indexOfFirst { text(it.asJsonObject, "id") == text(card, "id") }
                    if (index < 0) 200 to backend.errors("404", "La tarjeta no existe") else {
                        cards.set(index, card)
                        200 to answer("result" to "OK")
                    }
                }
                "deletecard" -> {
                    val cards = user.getAsJsonArray("cards")
                    val card = cards.firstOrNull { text(it.asJsonObject, "id") == segments.last() }
                    if (card == null) 200 to backend.errors("404", "La tarjeta no existe") else {
                        cards.remove(card)
                        200 to answer("statusCode" to 200)
                    }
                }
                "binregister", "binremove" -> {
                    val bin = text(body, "bin")
                    val bins = user.getAsJsonArray("bins")
                    if (bin.length != 6 || bin.any { !it.isDigit() }) 200 to backend.errors("422", "El BIN debe tener 6 dígitos") else {
                        val present = bins.any { it.asString == bin }
                        if (action == "binregister" && !present) bins.add(bin)
                        if (action == "binremove") bins.removeAll { it.asString == bin }
                        200 to answer("data" to JsonObject().apply {
                            addProperty("bin", bin)
                            addProperty("registered", action == "binregister")
                        })
                    }
                }
                else -> 404 to backend.errors("404", "Servicio no encontrado")
            }
        }
    }

    fun identity(action: String): (BackendStandIn.Request) -> Pair<Int, JsonElement> = { identityRoute(it, action) }

    return mapOf(
        "walletquery" to ::walletQuery,
        "generateotp" to ::generateOtp,
        "validateotp" to ::validateOtp,
        "createwallet" to ::createWallet,
        // The wallet's terms (/terms/acceptterms) and the identity service's (/smileid/acceptterms).
        "acceptterms" to { request ->
            if (request.path.contains("/smileid/")) identityRoute(request, "acceptterms")
            else if (!authorized(request)) unauthorized()
            else 200 to answer("statusCode" to 200, "data" to JsonObject().apply {
                addProperty("code", 200)
                addProperty("message", "Términos aceptados")
            })
        },
        "colombia.json" to { _ -> cities() },
        "getlastconnection" to ::lastConnection,
        "sendmoney" to ::sendMoney,
        "getqrinfo" to ::qrInfo,
        "paymentqr" to ::paymentQr,
        "cancelqr" to ::cancelQr,
        "movementsquery" to ::movements,
        "cashout" to ::cashOut,
        "registeruser" to ::registerUser,
        "registeruserios" to ::registerUser,
        "getuser" to identity("getuser"),
        "deleteuser" to identity("deleteuser"),
        "cards" to identity("cards"),
        "updatecard" to identity("updatecard"),
        "deletecard" to identity("deletecard"),
        "binregister" to identity("binregister"),
        "binremove" to identity("binremove")
    )
}
