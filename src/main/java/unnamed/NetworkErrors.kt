package unnamed

/** The errors reported without asking the backend. */
object NetworkErrors {
    /** No connection: its message is the one the view models tell apart ("not network"). */
    val NO_NETWORK = ServiceError("0", "not network")
}
