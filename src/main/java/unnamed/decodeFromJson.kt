package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** JsonCodec.decode as a top-level function. */
fun <T> decodeFromJson(type: Class<T>, module: SerializersModule, json: Json, text: String): T =
    JsonCodec.decode(type, module, json, text)
