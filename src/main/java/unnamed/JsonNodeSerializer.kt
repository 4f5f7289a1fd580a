package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

/** kotlinx.serialization's JsonElement serializer under its short name. */
val JsonNodeSerializer: KSerializer<JsonElement> = JsonElement.serializer()
