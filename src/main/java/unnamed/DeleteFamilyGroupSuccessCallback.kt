package unnamed

/** The answer of a member's delete: true takes the member at position off the list. */
class DeleteFamilyGroupSuccessCallback(private val viewModel: FamilyGroupViewModel, private val position: Int) : (Boolean) -> Unit {
    override fun invoke(deleted: Boolean) {
        if (deleted) {
            viewModel.onMemberDeleted(position)
        } else {
            viewModel.isLoading.value = false
            viewModel.message.value = viewModel.app.getString(com.syverio.appcompania.R.string.str_healthylife_familygroup_not_deleted)
            viewModel.isError.value = true
        }
    }
}
