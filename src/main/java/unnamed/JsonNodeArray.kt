package unnamed

/** kotlinx.serialization's JsonArray under its short name. */
typealias JsonNodeArray = kotlinx.serialization.json.JsonArray
