// The turn-at-the-checkout endpoints of the backend stand-in (turn service): the stores and their
// lines, taking a turn and asking for its state or cancelling it, the device registration the
// turn's pushes are sent to, and the appointments of the day (by user and date, book, cancel,
// day schedule). Stores, lines, cash registers and appointments come from
// stubs/backend/data/turn.json; tickets, devices and the appointments' changes are kept in memory.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.time.LocalDate

/** The turn service's state while the stand-in runs (tests read it, and call turns as the store does). */
object TurnState {
    lateinit var data: JsonObject
    val tickets = LinkedHashMap<String, JsonObject>()
    val devices = LinkedHashMap<String, JsonObject>()
    val appointments = mutableListOf<JsonObject>()
    var counter = 0

    /** Back to the data set: no tickets or devices, the appointments as given. */
    fun reset() = synchronized(this) {
        tickets.clear()
        devices.clear()
        appointments.clear()
        data.getAsJsonArray("appointments").forEach { appointments.add(it.asJsonObject.deepCopy()) }
        counter = 0
    }

    /** The store calls [ticketId] to its next cash register: returns the register. */
    fun call(ticketId: String): String = synchronized(this) {
        val ticket = tickets.getValue(ticketId)
        val registers = data.getAsJsonObject("cashRegisters").getAsJsonArray(ticket.get("siteId").asString)
        val register = registers[counter % registers.size()].asString
        ticket.addProperty("status", "CALLED")
        ticket.addProperty("cashNumber", register)
        ticket.addProperty("position", 0)
        register
    }

    /** The turn was attended. */
    fun finish(ticketId: String) = synchronized(this) { tickets.getValue(ticketId).addProperty("status", "FINISHED") }
}

fun turnRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    TurnState.data = JsonParser.parseString(File(dataDir, "turn.json").readText()).asJsonObject
    TurnState.reset()
    val gson = Gson()

    fun text(json: JsonObject?, key: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    fun authorized(request: BackendStandIn.Request): Boolean =
        !request.bearer.isNullOrEmpty() && !request.headers["authorizationapp"].isNullOrEmpty()

    fun unauthorized(): Pair<Int, JsonElement> = 401 to backend.errors("401", "Sesión no válida")

    fun site(siteId: String): JsonObject? =
        TurnState.data.getAsJsonArray("sites").map { it.asJsonObject }.firstOrNull { text(it, "siteId") == siteId }

    fun lines(siteId: String): List<JsonObject> =
        TurnState.data.getAsJsonObject("lines").getAsJsonArray(siteId)?.map { it.asJsonObject } ?: emptyList()

    /** Tickets still waiting in a line, in the order taken. */
    fun waitingIn(siteId: String, lineId: String): List<JsonObject> = TurnState.tickets.values.filter {
        text(it, "siteId") == siteId && text(it, "lineId") == lineId && text(it, "status") == "WAITING"
    }

    /** A new ticket in a line: its number is the line's letter and a running count. */
    fun newTicket(siteId: String, line: JsonObject, name: String, documentNumber: String, deviceId: String): JsonObject =
        synchronized(TurnState) {
            TurnState.counter++
            val ticket = JsonObject().apply {
                addProperty("ticketId", "T-${TurnState.counter}")
                addProperty("number", "${text(line, "prefix")}-%02d".format(TurnState.counter))
                addProperty("siteId", siteId)
                addProperty("siteName", text(site(siteId), "name"))
                addProperty("lineId", text(line, "lineId"))
                addProperty("lineName", text(line, "name"))
                addProperty("name", name)
                addProperty("documentNumber", documentNumber)
                addProperty("deviceId", deviceId)
                addProperty("status", "WAITING")
                addProperty("position", line.get("waiting").asInt + waitingIn(siteId, text(line, "lineId")).size)
            }
            TurnState.tickets[text(ticket, "ticketId")] = ticket
            ticket
        }

    fun ticketStatus(ticket: JsonObject): JsonObject = JsonObject().apply {
        for (key in listOf("ticketId", "number", "status", "position", "cashNumber")) ticket.get(key)?.let { add(key, it) }
    }

    fun today(date: String): String = if (date == "today") LocalDate.now().toString() else date

    fun envelope(data: JsonElement): JsonObject = JsonObject().apply {
        add("errors", JsonArray())
        add("data", data)
    }

    return mapOf(
        "turnsites" to { request ->
            if (!authorized(request)) unauthorized()
            else 200 to TurnState.data.getAsJsonArray("sites")
        },
        "turnstatuslines" to { request ->
            val body = request.json()
            val siteId = text(body, "siteId")
            when {
                !authorized(request) -> unauthorized()
                site(siteId) == null -> 404 to backend.errors("404", "Almacén no encontrado")
                else -> 200 to JsonArray().apply {
                    for (line in lines(siteId)) add(JsonObject().apply {
                        addProperty("lineId", text(line, "lineId"))
                        addProperty("name", text(line, "name"))
                        addProperty("available", line.get("available").asBoolean)
                        addProperty("waiting", line.get("waiting").asInt + waitingIn(siteId, text(line, "lineId")).size)
                    })
                }
            }
        },
        "turnticket" to { request ->
            val body = request.json()
            val siteId = text(body, "siteId")
            val line = lines(siteId).firstOrNull { text(it, "lineId") == text(body, "lineId") }
            when {
                !authorized(request) -> unauthorized()
                line == null -> 404 to backend.errors("404", "Fila no encontrada")
                !line.get("available").asBoolean -> 409 to backend.errors("409", "La fila no está tomando turnos")
                text(body, "name").isEmpty() -> 400 to backend.errors("400", "Falta el nombre")
                else -> 200 to newTicket(siteId, line, text(body, "name"), text(body, "documentNumber"), text(body, "deviceId"))
            }
        },
        "turnstatusticket" to { request ->
            val ticket = synchronized(TurnState) { TurnState.tickets[text(request.json(), "ticketId")] }
            when {
                !authorized(request) -> unauthorized()
                ticket == null -> 404 to backend.errors("404", "Turno no encontrado")
                else -> synchronized(TurnState) {
                    // The place in the line: the waiting tickets ahead of this one plus the line's own queue.
                    if (text(ticket, "status") == "WAITING") {
                        val ahead = waitingIn(text(ticket, "siteId"), text(ticket, "lineId")).takeWhile { it !== ticket }.size
                        val base = lines(text(ticket, "siteId")).first { text(it, "lineId") == text(ticket, "lineId") }.get("waiting").asInt
                        ticket.addProperty("position", base + ahead)
                    }
                    200 to ticketStatus(ticket)
                }
            }
        },
        "turncancelticket" to { request ->
            if (!authorized(request)) unauthorized()
            else synchronized(TurnState) {
                val ticket = TurnState.tickets[text(request.json(), "ticketId")]
                val cancellable = ticket != null && text(ticket, "status") == "WAITING"
                if (cancellable) ticket!!.addProperty("status", "CANCELLED")
                200 to JsonPrimitive(cancellable)
            }
        },
        "turndevice" to { request ->
            if (!authorized(request)) unauthorized()
            else synchronized(TurnState) {
                val device = TurnState.devices[text(request.json(), "deviceId")]
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    device?.let { add("device", JsonObject().apply { addProperty("deviceId", text(it, "deviceId")) }) }
                }
            }
        },
        "turnregisterdevice" to { request ->
            val body = request.json()
            when {
                !authorized(request) -> unauthorized()
                text(body, "deviceId").isEmpty() -> 200 to backend.errors("400", "Falta el dispositivo")
                else -> synchronized(TurnState) {
                    TurnState.devices[text(body, "deviceId")] = body
                    200 to JsonObject().apply {
                        add("errors", JsonArray())
                        addProperty("result", "registered")
                        addProperty("deviceId", text(body, "deviceId"))
                    }
                }
            }
        },
        "turnupdatedevice" to { request ->
            val body = request.json()
            when {
                !authorized(request) -> unauthorized()
                synchronized(TurnState) { TurnState.devices[text(body, "deviceId")] } == null ->
                    404 to backend.errors("404", "Dispositivo no registrado")
                else -> synchronized(TurnState) {
                    TurnState.devices[text(body, "deviceId")] = body
                    200 to JsonObject().apply { addProperty("deviceId", text(body, "deviceId")) }
                }
            }
        },
        "appointmentbyuseranddate" to { request ->
            // Path: /turn/{date}/{documentType}/{documentNumber}/appointmentbyuseranddate
            val parts = request.path.trimEnd('/').split('/')
            val (date, documentType, documentNumber) = parts.takeLast(4).take(3)
            val appointment = synchronized(TurnState) {
                TurnState.appointments.firstOrNull {
                    today(text(it, "date")) == date && text(it, "documentType") == documentType &&
                        text(it, "documentNumber") == documentNumber && text(it, "status") != "CANCELLED"
                }
            }
            when {
                !authorized(request) -> unauthorized()
                appointment == null -> 200 to backend.errors("404", "No tienes citas para hoy")
                else -> 200 to envelope(appointment.deepCopy().apply { addProperty("date", date) })
            }
        },
        "bookappointment" to { request ->
            val body = request.json()
            val appointment = synchronized(TurnState) {
                TurnState.appointments.firstOrNull { text(it, "id") == text(body, "appointmentId") && text(it, "status") != "CANCELLED" }
            }
            when {
                !authorized(request) -> unauthorized()
                appointment == null -> 200 to backend.errors("404", "Cita no encontrada")
                text(appointment, "ticketId").isNotEmpty() -> 200 to backend.errors("409", "La cita ya tiene turno")
                else -> {
                    val line = lines(text(appointment, "siteId")).first { text(it, "lineId") == text(appointment, "lineId") }
                    val ticket = newTicket(text(appointment, "siteId"), line, text(appointment, "documentNumber"),
                        text(appointment, "documentNumber"), "")
                    synchronized(TurnState) {
                        appointment.addProperty("ticketId", text(ticket, "ticketId"))
                        appointment.addProperty("number", text(ticket, "number"))
                        appointment.addProperty("status", "WAITING")
                    }
                    200 to envelope(JsonObject().apply {
                        addProperty("ticketId", text(ticket, "ticketId"))
                        addProperty("number", text(ticket, "number"))
                        addProperty("status", "WAITING")
                    })
                }
            }
        },
        "cancelappointment" to { request ->
            val body = request.json()
            if (!authorized(request)) unauthorized()
            else synchronized(TurnState) {
                val appointment = TurnState.appointments.firstOrNull {
                    text(it, "id") == text(body, "appointmentId") && text(it, "documentNumber") == text(body, "documentNumber") &&
                        text(it, "status") != "CANCELLED"
                }
                appointment?.addProperty("status", "CANCELLED")
                appointment?.let { TurnState.tickets[text(it, "ticketId")]?.addProperty("status", "CANCELLED") }
                200 to JsonObject().apply {
                    add("errors", JsonArray())
                    addProperty("statusCode", if (appointment != null) 200 else 404)
                }
            }
        },
        "getdayschedule" to { request ->
            val body = request.json()
            val hours = TurnState.data.getAsJsonObject("schedule").getAsJsonArray(text(body, "siteId"))
            when {
                !authorized(request) -> unauthorized()
                hours == null -> 200 to backend.errors("404", "Almacén no encontrado")
                else -> synchronized(TurnState) {
                    val taken = TurnState.appointments.filter {
                        text(it, "siteId") == text(body, "siteId") && text(it, "lineId") == text(body, "lineId") &&
                            today(text(it, "date")) == text(body, "date") && text(it, "status") != "CANCELLED"
                    }.map { text(it, "hour") }
                    200 to envelope(gson.toJsonTree(hours.map { mapOf("hour" to it.asString, "available" to (it.asString !in taken)) }))
                }
            }
        }
    )
}
