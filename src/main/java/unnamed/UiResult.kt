package unnamed

/**
 * What a screen shows for one load: Loading, SuccessWithData (its value, which may be missing),
 * Error (the raw answer, e.g. an HTTP code), or a state of the screen's own kind, wrapped as
 * UiResult(state).
 */
sealed class UiResult<out T> {

    object Loading : UiResult<Nothing>()

    data class SuccessWithData<out T>(val value: T?) : UiResult<T>()

    data class Error(val rawResponse: Any? = null) : UiResult<Nothing>()

    /** A screen's own state (e.g. ParametrizationState.Success), as UiResult(state) builds it. */
    data class State<out T>(val state: T) : UiResult<T>()

    companion object {
        operator fun <T> invoke(state: T): UiResult<T> = State(state)
    }
}
