package unnamed

/** The number this text holds ("0,25" or "0.25"); 0.0 when it holds none. */
fun String.toSafeDouble(): Double = trim().replace(',', '.').toDoubleOrNull() ?: 0.0
