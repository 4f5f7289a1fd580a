package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** Decodes a reply into the given class with the repository's Json (its serializer found in module). */
object ResultUtils {
    fun <T> decode(type: Class<T>, module: SerializersModule, json: Json, text: String): T =
        JsonCodec.decode(type, module, json, text)
}
