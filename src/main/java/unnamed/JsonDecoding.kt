package unnamed

/** JsonCodec under another name (JsonDecoding.decode). */
typealias JsonDecoding = JsonCodec
