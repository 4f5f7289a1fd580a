/*
 * Reports a failed member delete: an error message, the loading flag off and the error flag on.
 */
package unnamed

/** A member's delete failed: the screen says why. */
class DeleteFamilyGroupErrorCallback(private val viewModel: FamilyGroupViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        // postValue lets this run off the main thread; empty errors fall back to the generic
        // healthy-life error text.
        viewModel.message.postValue(errors.firstOrNull()?.message ?: viewModel.app.getString(com.syverio.appcompania.R.string.str_healthylife_error))
        viewModel.isLoading.postValue(false)
        viewModel.isError.postValue(true)
    }
}
