package unnamed

/** kotlinx.serialization's JsonObject under its short name. */
typealias JsonNodeObject = kotlinx.serialization.json.JsonObject
