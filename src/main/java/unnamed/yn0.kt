package unnamed

/** Collection helpers under short names: B(list) = list.first(). */
object yn0 {
    fun <T> B(list: List<T>): T = list.first()
}
