package unnamed

import android.os.Handler
import android.os.Looper
import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel

/**
 * Success of a wish list's delete on the favourites screen: on the main thread, the list at the
 * position the screen handed over (pageIndex) leaves the lists, with a message.
 */
class DeleteSuccessCallback(private val viewModel: NewListsViewModel) : (DeleteWishListResponse) -> Unit {
    override fun invoke(response: DeleteWishListResponse) {
        Handler(Looper.getMainLooper()).post {
            val index = viewModel.wishLists.indexOfFirst { it.id == response.id }.takeIf { it >= 0 } ?: viewModel.pageIndex
            val removed = viewModel.wishLists.getOrNull(index)
            if (removed != null) viewModel.wishLists.removeAt(index)
            viewModel.isProcessing.value = false
            viewModel.snackbarMessage.value = "Lista \u201d" + (removed?.name ?: "") + "\u201d eliminada"
            viewModel.isSnackbarVisible.value = true
            viewModel.updateLists()
        }
    }
}
