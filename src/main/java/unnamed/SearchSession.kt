package unnamed

/** The current product search: the request id its filters are asked for with. */
object SearchSession {
    var requestId: String = ""
}
