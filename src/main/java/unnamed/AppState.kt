package unnamed

/** What the fashion home shows for its parametrization: loading, loaded or failed. */
enum class AppState {
    LOADING, LOADED, ERROR;

    companion object {
        /** The state of a parametrization load as the view model publishes it. */
        fun of(result: UiResult<ParametrizationState>?): AppState = when (result) {
            is UiResult.State -> if (result.state is ParametrizationState.Success) LOADED else LOADING
            is UiResult.Error -> ERROR
            else -> LOADING
        }
    }
}
