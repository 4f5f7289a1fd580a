package unnamed

/** The lobby's open section traces, by trace id (each finished through its emitter). */
class TraceRegistry {
    val emitters: MutableMap<String, TraceEmitter> = HashMap()
}
