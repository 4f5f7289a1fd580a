// The SOAT endpoint of the backend stand-in (insurance service): getsoat answers the certificate
// of the vehicle with that plate whose owner has that document, drawn as a PNG image (Base64) from
// its data in stubs/backend/data/soat.json.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

fun soatRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    System.setProperty("java.awt.headless", "true")
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data/backend-data.json")).absoluteFile.parentFile
    val vehicles: List<JsonObject> = JsonParser.parseString(File(dataDir, "soat.json").readText())
        .asJsonObject.getAsJsonArray("vehicles").map { it.asJsonObject }

    fun text(json: JsonObject?, key: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""

    /** The certificate of [vehicle] as a PNG, in Base64. */
    fun certificate(vehicle: JsonObject): String {
        val image = BufferedImage(480, 260, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color(0, 70, 140)
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 22)
        g.drawString("SOAT ${text(vehicle, "plate")}", 20, 40)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 16)
        listOf(
            "Vehículo: ${text(vehicle, "brand")}",
            "Aseguradora: ${text(vehicle, "insurer")}",
            "Póliza: ${text(vehicle, "policy")}",
            "Vigencia: ${text(vehicle, "validFrom")} a ${text(vehicle, "validTo")}",
            "Tomador: ${text(vehicle, "documentType")} ${text(vehicle, "documentNumber")}"
        ).forEachIndexed { i, line -> g.drawString(line, 20, 90 + i * 30) }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    return mapOf(
        "getsoat" to { request ->
            val body = request.json()
            val vehicle = vehicles.firstOrNull {
                text(it, "plate").equals(text(body, "plate"), ignoreCase = true) &&
                    text(it, "documentNumber") == text(body, "documentNumber") &&
                    text(it, "documentType") == text(body, "documentType")
            }
            when {
                request.bearer.isNullOrEmpty() || request.headers["authorizationapp"].isNullOrEmpty() ->
                    401 to backend.errors("401", "Sesión no válida")
                vehicle == null -> 200 to backend.errors("404", "No encontramos un SOAT con esos datos")
                else -> 200 to backend.ok("data", JsonPrimitive(certificate(vehicle)))
            }
        }
    )
}
