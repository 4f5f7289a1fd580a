package unnamed

import android.content.Context

/** Drops a product's comment from the comments stored on the device (repository.cleanComment). */
class CleanCommentInLocalUseCase(val context: Context, val repository: LocalCommentsRepository)
