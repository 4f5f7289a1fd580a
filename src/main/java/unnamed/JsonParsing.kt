package unnamed

/** JsonCodec under another name (JsonParsing.parse). */
typealias JsonParsing = JsonCodec
