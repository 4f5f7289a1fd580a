package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer

/**
 * Decodes JSON text into the given class: with a kotlinx Json, its serializer found in module, or
 * (fromJson) with Gson, for the models kept in the preferences.
 */
object JsonCodec {
    fun <T> fromJson(json: String, type: Class<T>): T? = com.google.gson.Gson().fromJson(json, type)

    @Suppress("UNCHECKED_CAST")
    fun <T> decode(type: Class<T>, module: SerializersModule, json: Json, text: String): T =
        json.decodeFromString(module.serializer(type), text) as T

    fun <T> parse(type: Class<T>, module: SerializersModule, json: Json, text: String): T =
        decode(type, module, json, text)
}
