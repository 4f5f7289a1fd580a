package unnamed

import android.content.Context

/** Sets (update) or empties (execute) the comment on a product's lines of the local order form. */
class CleanCommentInOrderFormUseCase(val context: Context, val repository: OrderFormRepository) {
    fun update(itemId: String, comment: String) = repository.addComment(context, itemId, comment)

    fun execute(itemId: String) = update(itemId, "")
}
