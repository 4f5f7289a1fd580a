// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
// Field values as the store keeps them: null, Boolean, Long, Double, String, Timestamp, List and
// Map (with String keys), much like the real SDK hands them back.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Date

internal object Values {

    /** What lookup returns for a field that is not there (as opposed to a field holding null). */
    val MISSING = Any()

    /** A deep copy in store form: whole numbers become Long, fractions Double, Dates Timestamps. */
    fun normalize(value: Any?): Any? = when (value) {
        null, is Boolean, is String, is Timestamp -> value
        is Double, is Float -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Date -> Timestamp(value)
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { copy ->
            value.forEach { (key, item) -> copy[key.toString()] = normalize(item) }
        }
        is Collection<*> -> value.map { normalize(it) }
        is Array<*> -> value.map { normalize(it) }
        else -> throw IllegalArgumentException("Unsupported field value type: ${value.javaClass.name}")
    }

    /** The value at a dotted field path such as "a.b", or MISSING. */
    fun lookup(fields: Map<String, Any?>?, path: String): Any? {
        var current: Any? = fields
        for (part in path.split('.')) {
            val map = current as? Map<*, *> ?: return MISSING
            if (!map.containsKey(part)) return MISSING
            current = map[part]
        }
        return current
    }

    /** Firestore's ordering: null < booleans < numbers < timestamps < strings < lists < maps. */
    fun compare(a: Any?, b: Any?): Int {
        val byType = rank(a).compareTo(rank(b))
        if (byType != 0) return byType
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> compareNumbers(a, b as Number)
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is List<*> -> compareLists(a, b as List<*>)
            is Map<*, *> -> compareLists(sortedEntries(a), sortedEntries(b as Map<*, *>))
            else -> 0
        }
    }

    private fun rank(value: Any?): Int = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is List<*> -> 5
        is Map<*, *> -> 6
        else -> 7
    }

    private fun compareNumbers(a: Number, b: Number): Int {
        if (a is Long && b is Long) return a.compareTo(b)
        val x = a.toDouble()
        val y = b.toDouble()
        return when {
            x.isNaN() && y.isNaN() -> 0
            x.isNaN() -> -1 // NaN sorts before every other number
            y.isNaN() -> 1
            else -> x.compareTo(y)
        }
    }

    private fun compareLists(a: List<*>, b: List<*>): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            val c = compare(a[i], b[i])
            if (c != 0) return c
        }
        return a.size.compareTo(b.size)
    }

    private fun sortedEntries(map: Map<*, *>): List<Any?> =
        map.entries.sortedBy { it.key.toString() }.flatMap { listOf(it.key.toString(), it.value) }

    /** A seed-file JSON value in store form. */
    fun fromJson(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonArray -> element.asJsonArray.map { fromJson(it) }
        element.isJsonObject -> {
            val obj = element.asJsonObject
            val isTimestamp = obj.size() == 2 &&
                obj.get("seconds")?.let { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } == true &&
                obj.get("nanoseconds")?.let { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } == true
            if (isTimestamp) {
                Timestamp(obj.get("seconds").asLong, obj.get("nanoseconds").asInt)
            } else {
                obj.entrySet().associateTo(LinkedHashMap()) { (key, value) -> key to fromJson(value) }
            }
        }
        else -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isString -> primitive.asString
                else -> {
                    val text = primitive.asString
                    if (text.any { it == '.' || it == 'e' || it == 'E' }) primitive.asDouble
                    else text.toLongOrNull() ?: primitive.asDouble
                }
            }
        }
    }

    private val gson: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapter(Timestamp::class.java, TimestampAdapter().nullSafe())
        .create()

    /** Fields go to JSON and back into the class, so field names match Kotlin property names. */
    fun <T> toObject(fields: Map<String, Any?>, valueType: Class<T>): T =
        gson.fromJson(gson.toJsonTree(fields), valueType)

    private class TimestampAdapter : TypeAdapter<Timestamp>() {
        override fun write(out: JsonWriter, value: Timestamp) {
            out.beginObject()
            out.name("seconds").value(value.seconds)
            out.name("nanoseconds").value(value.nanoseconds.toLong())
            out.endObject()
        }

        override fun read(reader: JsonReader): Timestamp {
            var seconds = 0L
            var nanoseconds = 0
            reader.beginObject()
            while (reader.peek() != JsonToken.END_OBJECT) {
                when (reader.nextName()) {
                    "seconds" -> seconds = reader.nextLong()
                    "nanoseconds" -> nanoseconds = reader.nextInt()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return Timestamp(seconds, nanoseconds)
        }
    }
}
