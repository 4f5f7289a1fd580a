package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import kotlinx.coroutines.launch

/**
 * Cities failure of the high-demand check: like a failed dispatch-conditions call, it counts as high
 * demand (no coverage) and the next check starts over.
 */
class CitiesErrorListener(private val viewModel: MyShoppingHighDemandViewModel) : (List<ServiceError>) -> Unit {

    override fun invoke(errors: List<ServiceError>) {
        viewModel.scope.launch {
            viewModel.counter = 0
            viewModel.loading.value = false
            viewModel.updateLocalOrderFormValidateCoverageUseCase.execute(viewModel.app, false, viewModel.getCurrentDate())
            viewModel.clearLastValidationDate()
            viewModel.isHighDemand.value = true
            viewModel.validationCompleted.value = true
        }
    }
}
