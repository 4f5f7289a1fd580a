package unnamed

import android.content.Context

/**
 * Writes a product's comment on its lines of the local order form (repository.addComment), which
 * the cart sync sends with the line.
 */
class AddCommentToLocalOrderFormUseCase(val context: Context, val repository: OrderFormRepository)
