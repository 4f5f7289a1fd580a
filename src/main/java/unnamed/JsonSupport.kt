package unnamed

/** JsonCodec under another name (JsonSupport.decode). */
typealias JsonSupport = JsonCodec
