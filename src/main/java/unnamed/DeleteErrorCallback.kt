package unnamed

import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel

/** Failure of a wish list's delete on the favourites screen: the lists stay, with the service's message. */
class DeleteErrorCallback(private val viewModel: NewListsViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        viewModel.isProcessing.postValue(false)
        viewModel.snackbarMessage.postValue(errors.firstOrNull()?.message ?: "")
        viewModel.isSnackbarVisible.postValue(true)
    }
}
