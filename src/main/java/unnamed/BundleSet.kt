package unnamed

import android.os.Bundle

/** A Safe Args action's extra argument set by key (`direction.arguments["fromFood"] = true`). */
operator fun Bundle.set(key: String, value: Any?) {
    when (value) {
        null -> putString(key, null)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is String -> putString(key, value)
        else -> putSerializable(key, value as java.io.Serializable)
    }
}
