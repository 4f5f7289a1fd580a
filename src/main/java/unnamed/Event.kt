package unnamed

/**
 * A value delivered through LiveData that is to be handled once, e.g. a dialog to show: after it
 * has been consumed, observers that see it again (after a rotation, say) get nothing.
 */
open class Event<out T>(val content: T) {

    var hasBeenHandled = false
        private set

    /** The content, the first time it is asked for; null afterwards. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /** getContentIfNotHandled() under the property name some screens read it by. */
    val contentIfNotHandled: T?
        @JvmName("takeContentIfNotHandled") get() = getContentIfNotHandled()

    /** The content, whether or not it has been handled. */
    fun peekContent(): T = content

    /** Runs block with the content if it has not been handled yet, and marks it handled. */
    fun consumeEvent(block: (T) -> Unit) {
        if (!hasBeenHandled) {
            hasBeenHandled = true
            block(content)
        }
    }
}
