package unnamed

/** What the directions screen tells its view model. */
sealed class AddDirectionsEvent {
    /** The comment field's text changed. */
    data class CommentChanged(val text: String?, val productId: String) : AddDirectionsEvent()

    /** The comment was sent; with showMessage it is first shown for confirmation. */
    data class SubmitComment(val comment: String?, val productId: String, val showMessage: Boolean) : AddDirectionsEvent()

    /** The comment shown for confirmation was accepted. */
    data class ConfirmComment(val comment: String?, val productId: String) : AddDirectionsEvent()

    /** The product's current comment is asked for; onResult gets it. */
    class ReadComment(val productId: String, val onResult: (String) -> Unit) : AddDirectionsEvent()
}
