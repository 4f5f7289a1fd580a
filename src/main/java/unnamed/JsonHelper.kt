package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** Decoding of a response body into its class (Json.decodeFromString), as the repository handlers call it. */
object JsonHelper {
    fun <T> decode(type: Class<T>, module: SerializersModule, json: Json, text: String): T = JsonCodec.decode(type, module, json, text)
}
