package unnamed

/** Reducer: the comment is shown for confirmation before it is saved. */
class UpdateStateShowMessage(private val comment: String?) : (AddDirectionsState) -> AddDirectionsState {
    override fun invoke(state: AddDirectionsState) = state.copy(comment = comment ?: "", showMessage = true)
}
