package unnamed

import com.google.gson.Gson

/** Gson under its short name: i = toJson, e = fromJson. */
class z93(val gson: Gson = Gson()) {
    fun i(value: Any?): String = gson.toJson(value)

    fun <T> e(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun <T> e(json: String?, type: java.lang.reflect.Type): T = gson.fromJson(json, type)
}
