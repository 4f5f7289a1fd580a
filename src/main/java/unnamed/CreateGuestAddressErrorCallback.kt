package unnamed

import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/** The add-address view model's answer when a guest's new address refused. */
class CreateGuestAddressErrorCallback(private val viewModel: DeliveryOrdersAddAddressViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        viewModel.handleAddError(errors, "createGuestAddress")
    }
}
