package unnamed

/** State of a value being loaded: still loading, failed, or loaded with its data. */
sealed class Resource<out T> {

    object Loading : Resource<Nothing>()

    data class Error(val exception: Throwable? = null, val message: String? = null) : Resource<Nothing>()

    data class Success<out T>(val data: T) : Resource<T>()
}
