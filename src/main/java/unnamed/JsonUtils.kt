package unnamed

import com.google.gson.Gson

/** Gson parsing of stored JSON (profile, order form). */
object JsonUtils {
    fun <T> fromJson(json: String, type: Class<T>): T = Gson().fromJson(json, type)
}
