package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The product comments kept on the device apart from the order form: "localComments" in the
 * "data" preferences, a JSON object of item id to comment (CleanLocalCommentsFromOrderUseCase
 * drops it whole once an order is placed).
 */
class LocalCommentsRepository {

    fun getComment(context: Context, itemId: String): String = read(context)[itemId] ?: ""

    fun addComment(context: Context, itemId: String, comment: String) = write(context, read(context).apply { put(itemId, comment) })

    fun cleanComment(context: Context, itemId: String) = write(context, read(context).apply { remove(itemId) })

    private fun read(context: Context): MutableMap<String, String> =
        SharedPreferenceUtils.getPreferences(context).getString(CleanLocalCommentsFromOrderUseCase.LOCAL_COMMENTS, null)
            ?.let { Gson().fromJson<MutableMap<String, String>>(it, object : TypeToken<MutableMap<String, String>>() {}.type) }
            ?: mutableMapOf()

    private fun write(context: Context, comments: Map<String, String>) {
        SharedPreferenceUtils.getPreferences(context).edit()
            .putString(CleanLocalCommentsFromOrderUseCase.LOCAL_COMMENTS, Gson().toJson(comments)).apply()
    }
}
