package unnamed

/** Reducer: the comment was emptied (and cleared from both stores). */
class UpdateStateEmptyComment private constructor() : (AddDirectionsState) -> AddDirectionsState {
    override fun invoke(state: AddDirectionsState) =
        state.copy(comment = "", commentLength = 0, close = Visibility.GONE, cleanComment = true)

    companion object {
        val instance = UpdateStateEmptyComment()
    }
}
