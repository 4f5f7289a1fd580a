package unnamed

/** The rules object of a unit limit answer, kept as raw JSON (re-encoded to a string). */
typealias JsonRulesData = kotlinx.serialization.json.JsonElement
