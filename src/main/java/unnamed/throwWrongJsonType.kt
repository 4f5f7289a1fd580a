package unnamed

import kotlinx.serialization.json.JsonElement

/** What kotlinx.serialization's jsonArray / jsonObject throw for an element of another kind. */
fun throwWrongJsonType(element: JsonElement?, expected: String): Nothing =
    throw IllegalArgumentException("Element ${element?.let { it::class.simpleName }} is not a $expected")
