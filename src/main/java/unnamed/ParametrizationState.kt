package unnamed

import com.syverio.appcompania.models.fashion.FashionParametrization

/** The fashion home's parametrization load, wrapped in UiResult: Loading, then Success per emission. */
sealed class ParametrizationState {
    object Loading : ParametrizationState()
    data class Success(val value: FashionParametrization) : ParametrizationState()
}
