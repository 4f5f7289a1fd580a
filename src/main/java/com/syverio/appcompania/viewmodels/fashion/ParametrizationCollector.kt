package com.syverio.appcompania.viewmodels.fashion

import com.syverio.appcompania.models.fashion.FashionParametrization
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ParametrizationState
import unnamed.UiResult

/**
 * ParametrizationCollector actualiza la información de la parametrizacion para la pagina Fashion
 *
 * @param model Inyection del viewModel.
 */
class ParametrizationCollector(
    val model: FashionHomeFragmentViewModel,
) : FlowCollector<FashionParametrization> {
    /**
     * Each emission overwrites the previous state, so observers only see the latest
     * parametrization. This runs on the collecting coroutine's thread, which must be main.
     */
    override suspend fun emit(value: FashionParametrization) {
        model.parametrizationState.value = UiResult(ParametrizationState.Success(value))
    }
}
