package unnamed

import android.content.Context

/** A product's comment from the comments stored on the device; "" when there is none. */
class FetchCommentFromLocalUseCase(val context: Context, val repository: LocalCommentsRepository) {
    fun fetch(itemId: String): String = repository.getComment(context, itemId)
}
