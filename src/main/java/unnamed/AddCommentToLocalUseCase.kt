package unnamed

import android.content.Context

/** Keeps a product's comment in the comments stored on the device (LocalCommentsRepository). */
class AddCommentToLocalUseCase(val context: Context, val repository: LocalCommentsRepository) {
    fun add(itemId: String, comment: String) = repository.addComment(context, itemId, comment)
}
