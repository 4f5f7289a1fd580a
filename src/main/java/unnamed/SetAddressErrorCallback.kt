package unnamed

import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/** The add-address view model's answer when a new address refused. */
class SetAddressErrorCallback(private val viewModel: DeliveryOrdersAddAddressViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        viewModel.handleAddError(errors, "setAddress")
    }
}
