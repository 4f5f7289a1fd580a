package unnamed

/** Reducer: a comment is being typed; its text and length are shown, with the close button. */
class UpdateStateCommentLength(private val length: Int, private val comment: String) : (AddDirectionsState) -> AddDirectionsState {
    override fun invoke(state: AddDirectionsState) =
        state.copy(comment = comment, commentLength = length, close = Visibility.VISIBLE, cleanComment = false)
}
