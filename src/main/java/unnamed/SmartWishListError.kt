package unnamed

import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel

/** The smart list could not be had: the suggestions show the retry. */
class SmartWishListError(private val viewModel: NewListsViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        viewModel.isDialogVisible.postValue(false)
        viewModel.isRetryVisible.postValue(true)
    }
}
