package unnamed

import android.content.Context

/** Removes a product's comment from the stored order form ("comment_<itemId>"). */
class CleanCommentInOrderFormUseCase(val context: Context) {
    fun execute(itemId: String) {
        SharedPreferenceUtils.getPreferences(context).edit().remove("comment_$itemId").apply()
    }
}
